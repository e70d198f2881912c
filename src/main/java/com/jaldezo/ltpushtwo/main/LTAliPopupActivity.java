/*
 * Subclass of the push SDK's popup activity: onMessage first runs the parent handling, then, only
 * in debug mode, logs every intent extra and forwards it through sendDebugInfo.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;

import java.util.Map;
import java.util.Set;

public class LTAliPopupActivity extends AndroidPopupActivity{
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        if(LTAliPushConfigure.DEBUG_MODE){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                Set<String> keys = bundle.keySet();
                Log.d("LTAliPushServices","LTPopupActivity onMessage");
                for (String key : keys) {
                    Log.d("LTAliPushServices","key:"+key+" value:"+bundle.get(key));
                    LTAliPushConfigure.sendDebugInfo("key:"+key+" value:"+bundle.get(key));
                }
            }
        }
    }
    /**
     * Left empty, so the title, summary and extras of an opened system notice are ignored here.
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extrasMap) {

    }
}
