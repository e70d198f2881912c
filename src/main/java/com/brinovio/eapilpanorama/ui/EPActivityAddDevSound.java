/*
 * Shows the sound-wave add-device step: onCreate sets the layout, and initView prepares the
 * navigation bar, the Next button's disabled state and the prompt text. Ticking the notice
 * checkbox is the only thing that enables Next, through onCheckedChanged. The "no sound" text
 * opens the help screen for the sound-wave topic.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * Sound-wave step screen. The Next button is only clickable while the notice checkbox is ticked.
 */
public class EPActivityAddDevSound extends BrinovioActivity implements  CompoundButton.OnCheckedChangeListener {


    @ViewInject(click = "onClick", id = R.id.ep_lr_qr_left)
    private RelativeLayout btn_back;
    @ViewInject(id = R.id.ep_lr_qr_right)
    private RelativeLayout btn_cancle;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView tx_title;
    @ViewInject(click = "onClick" , id = R.id.ep_btn_sound_next)
    private Button btn_next;
    @ViewInject(id = R.id.ep_chk_sound_notice)
    private CheckBox chk_sound;
    @ViewInject(id = R.id.ep_tx_sound_notify)
    private TextView tx_sound_prompt;
    @ViewInject(click = "onClick" , id = R.id.ep_not_sound_notice)
    private TextView tx_no_sound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_sound_wave);
        initView();
    }

    private void initView() {
        // Only the back button stays in the nav bar on this step; the cancel slot is hidden and
        // the title cleared.
        btn_cancle.setVisibility(View.GONE);
        tx_title.setText("");
        // Next starts disabled. It is enabled only from onCheckedChanged, so the box begins
        // unchecked.
        btn_next.setClickable(false);
        chk_sound.setOnCheckedChangeListener(this);
        String prompt = getResources().getString(R.string.ep_tx_sound_wave_pormpt);
        // Built as a SpannableString even when no span is set, so the same setText path serves
        // every locale.
        SpannableString spannableString = new SpannableString(prompt);
        // Only Chinese locales get a clickable span. It covers the last four characters of the
        // prompt, so the prompt string must be at least four characters long, or setSpan throws.
        if (EPCommonMethod.getlanguage(this).contains("zh")) {
            // For a prompt of 20 characters the span covers indexes 16 to 19.
            // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at its start join the span.
            spannableString.setSpan(new ClickObject(), prompt.length() - 4, prompt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The span is attached before setText, and the SpannableString passed here carries it into
        // the view.
        tx_sound_prompt.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        tx_sound_prompt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClick(View v) {

        // Views are told apart by id, so each clickable view routed here needs a distinct id
        // matched below.
        switch (v.getId()) {

            // Back simply closes this step without returning anything.
            case R.id.ep_lr_qr_left:

                finish();

                break;

            case R.id.ep_btn_sound_next:

                break;
            case R.id.ep_not_sound_notice:
                Intent intent = new Intent(this, EPActivityHelpContent.class);
                // The help screen picks its content by the enum constant's name, passed in the
                // "questType" extra.
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_SOUND_WAVE.name());
                startActivity(intent);
                break;

        }

    }


    /**
     * 触发CheckBox的事件
     * CheckBox用户点击触发setOnCheckedChangeListener事件也会执行
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            btn_next.setClickable(true);
            // The enabled and disabled looks are switched together with clickability, so the
            // button's appearance matches whether it responds.
            btn_next.setBackground(this.getResources().getDrawable(R.drawable.shape_ep_connect_normal));
            btn_next.setTextColor(this.getResources().getColor(R.color.ep_theme_color));
        } else {
            // Unticking makes Next unclickable again, so the box can be toggled any number of
            // times.
            btn_next.setClickable(false);
            btn_next.setBackground(this.getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
            btn_next.setTextColor(this.getResources().getColor(R.color.ep_small_text_color));
        }

    }

    /**
     * Used only on the prompt's last four characters in Chinese locales. updateDrawState first
     * takes the default link styling from super, then overrides the underline and the colour.
     */
    private class ClickObject extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去掉下划线
            ds.setColor(0xFF48AAD9); //设置点击字体颜色
        }

        @Override
        public void onClick(View widget) {

        }
    }

}
