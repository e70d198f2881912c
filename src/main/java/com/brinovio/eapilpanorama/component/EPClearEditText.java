/*
 * Extends EditText with a clear icon in the right compound-drawable slot; tapping it empties the
 * field. The icon shows only while the field has focus and holds text, and the caret is kept at
 * the end. The view is its own focus listener and text watcher: focus changes and edits toggle the
 * icon. onTextChanged rejects any multi-char insertion that holds a char outside the allowed
 * ranges by restoring the text saved in beforeTextChanged.
 */
package com.brinovio.eapilpanorama.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brinovio.eapilpanorama.R;

/**
 * 带删除按钮的输入框
 */
public class EPClearEditText extends EditText implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;

    public EPClearEditText(Context context) {
        this(context, null);
    }

    public EPClearEditText(Context context, AttributeSet attrs) {
        //这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EPClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.ep_delete_icon);
        }
        // Bounds are fixed at 85x85 pixels whether the icon came from XML or the default resource;
        // setCompoundDrawables needs bounds set, and onTouchEvent uses this height for its hit
        // test.
        mClearDrawable.setBounds(0, 0, 85, 85);
        //默认设置隐藏图标
        setCompoundDrawablePadding(10);
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    protected void setClearIconVisible(boolean visible) {
        // Slots 0, 1 and 3 are re-read on each call, so the left, top and bottom drawables are
        // kept and only the right slot changes.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed selection is moved to the end, so a tap inside the text never leaves the
        // caret there; ranged selections are left alone.
        if(selStart == selEnd){
            setSelection(getText().length());
        }
    }

    /**
     * 抬起位置落在右侧删除图标区域内时清空输入内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right slot is null while the icon is hidden, so taps then never clear the text.
            if (getCompoundDrawables()[2] != null) {

                int height = getCompoundDrawables()[2].getBounds().height();

                // Horizontal hit means x lies between the width minus the total right padding
                // (padding plus icon) and the width minus the plain right padding. Vertical hit
                // means y lies in a band of the icon's height centred on the view; for example, a
                // view height of 145 and an icon of 85 gives 30 < y < 115.
                boolean touchable = (int) event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && ((int) event.getX() < ((getWidth() - getPaddingRight())));

                boolean touchy = (int) event.getY() > ((getHeight() - height) / 2)
                        && ((int) event.getY() < ((getHeight() + height) / 2));

                if (touchable && touchy) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);

            setSelection(getText().length());
        } else {
            setClearIconVisible(false);

            setSelection(getText().length());
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Skipped while resetText is set, so the restore done in onTextChanged does not overwrite
        // the saved text with itself.
        if(!resetText){
            inputAfterText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (hasFoucs) {

            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, final int before, final int count) {
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }

        if(!resetText){
            // Only edits that add at least two chars are checked, which covers a surrogate pair.
            // The checked slice starts at start + before; for example, start 3, before 0 and count
            // 2 gives chars 3 to 5.
            if(count - before >= 2){
                int initPos = start + before;
                String input = s.subSequence(initPos, start + count).toString();
                if(containsEmoji(input)){
                    // The flag makes the nested onTextChanged caused by setText skip the check and
                    // clear the flag again.
                    resetText = true;
                    setText(inputAfterText);
                    CharSequence text = getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        } else{
            resetText = false;
        }
    }


    private String inputAfterText;
    private boolean resetText;

    private static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {//如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for NUL, tab, line feed, carriage return and chars in the listed ranges. A
        // surrogate half (0xD800 to 0xDFFF) fails, so containsEmoji reports any text holding a
        // surrogate pair.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
