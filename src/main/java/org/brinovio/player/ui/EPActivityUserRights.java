/*
 * Shows the privacy terms from a bundled HTML asset in a WebView. It uses the Chinese page when
 * the locale language ends in "zh" and the English page otherwise. Each resume sets the title and
 * hides the remind icon, and the back row finishes the screen.
 */
package org.brinovio.player.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * 用户隐私条款界面
 */
public class EPActivityUserRights extends BrinovioActivity{
    @ViewInject( id = R.id.ep_web_user_rights )
    private WebView webView;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView title;
    @ViewInject(id = R.id.ep_lr_chodev_left, click = "onClick")
    private RelativeLayout rl_nav_back;
    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout rl_nav_remind;

    private String local;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ep_activity_user_rights );
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes link navigation load inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient( new WebViewClient());
        // Locale.getLanguage returns the bare language code, so a Chinese locale gives "zh"
        // whatever its region.
        if(getlanguage().endsWith("zh")){
            webView.loadUrl("file:///android_asset/local.html");
        }else{
            webView.loadUrl("file:///android_asset/local_en.html");
        }
    }

    private String getlanguage(){
       Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
         return  language;
    }

    @Override
    protected void onResume() {
        title.setText("用户隐私条款");
        rl_nav_remind.setVisibility(View.GONE);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back row is wired to this handler, so any click finishes the screen.
     */
    public void onClick(View view){
      this.finish();
    }
}
