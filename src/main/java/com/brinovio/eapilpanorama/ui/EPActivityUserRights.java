/*
 * Shows the user privacy text as a local HTML page in a WebView, choosing the asset file from the
 * device locale; the back area closes the screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityUserRights extends BrinovioActivity {
    @ViewInject(id = R.id.ep_lr_chodev_left,
                 click = "onClick")
    private RelativeLayout rl_nav_back;

    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout rl_nav_remind;

    @ViewInject(id = R.id.ep_webview)
    private WebView webView;

    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_user_rights);
        // The WebView uses the default cache mode with DOM storage enabled. It also gets a plain
        // WebViewClient, so links load inside this WebView rather than in an external browser.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Log.e("tag","language--->"+EPCommonMethod.getlanguage(this));
        // The checks run in order: a country containing "CN" first, then language "en", then "ja",
        // then country "TW". TW and any other locale load local.html, so, for example, language en
        // with country CN also gets local.html.
        if (EPCommonMethod.getlanguageCountry(this).contains("CN")) {
            webView.loadUrl("file:///android_asset/local.html");
        }
        else if (EPCommonMethod.getlanguage(this).contains("en")) {
            webView.loadUrl("file:///android_asset/local_en.html");
        }
        else if (EPCommonMethod.getlanguage(this).contains("ja")){
            webView.loadUrl("file:///android_asset/local_ja.html");
        }else if (EPCommonMethod.getlanguageCountry(this).contains("TW")) {
            webView.loadUrl("file:///android_asset/local.html");
        }
        else {
            webView.loadUrl("file:///android_asset/local.html");
        }
    }

    @Override
    protected void onResume() {
        // The title and the hidden reminder icon are reapplied on every resume.
        title.setText(R.string.ep_tx_user_privacy);
        rl_nav_remind.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public  void onClick(View v){
        finish();
    }
}
