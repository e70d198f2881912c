/*
 * Shows the launch screen, then moves the user into the main screen. onCreate starts a background
 * lookup of a device-specific setting from a bundled asset and, 1.5 seconds later, starts the
 * version-check service and asks for the phone-state permission. The main screen opens after the
 * player's native libraries load, either at once when the permission call returns true or later
 * from onRequestPermissionsResult once the user grants it; a denial leaves this screen in place.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import org.brinovio.player.services.EPCheckAPPVersionService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

/**
 * @注释:欢迎界面（开机界面）
 */

public class EPWelcomeActivity extends BrinovioActivity {

    /**
     * Set to true only after a grant arrives in onRequestPermissionsResult; once true,
     * requestPhoneState skips the permission call and starts directly.
     */
    private boolean isReuqestPermission=false;
    private BrinovioWeakHandler backHandler=new BrinovioWeakHandler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            checkForUpdate();
            requestPhoneState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_welcome);

        EPNavHelpUtils.initState(this);

        //查看设备适配
        initSuitOS();

        // Delays the update check and permission prompt by 1500 ms, so the welcome layout stays on
        // screen at least that long before the main screen can open.
        backHandler.postDelayed(runnable,1500L);
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    private void startActivitybyToken(){
        //try to start ffmpeg
        IjkMediaPlayer.loadLibrariesOnce(null);
        // The native libraries must be loaded by the previous call before this native profiling
        // call can run.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        startMainActivity();
    }

    private void checkForUpdate() {
        Intent appService = new Intent(this,
                EPCheckAPPVersionService.class);
        startService(appService);
    }

    /**
     * 请求手机状态的权限，如果有权限，直接进入主界面
     */
    private void requestPhoneState(){
        if(!isReuqestPermission){
            // A false result starts nothing here; the main screen then opens only through
            // onRequestPermissionsResult.
            if(EPCommonMethod.requestReadPhonStatePermission(this)){
                startActivitybyToken();
            }
        }else{
            startActivitybyToken();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void startMainActivity(){
        Intent intent=new Intent(this,EPMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-state request with the first permission granted continues; a denial
        // leaves the user on this screen.
        if(requestCode==EPCommonMethod.REQUEST_PHONE_STATE_PERMISSION&&grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            isReuqestPermission=true;
            startActivitybyToken();
        }
    }

    private void initSuitOS(){
        // Runs on the application's shared executor, so the asset is read off the UI thread; any
        // failure is printed and leaves the suit value unchanged.
        EPApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    //机型与系统版本
                    String phoneInfo=android.os.Build.MODEL+ android.os.Build.VERSION.RELEASE+ Build.VERSION.SDK;
                    // The lookup key is model, release and SDK joined with no separators, so it
                    // must match an entry key exactly.
                    InputStreamReader isr=new InputStreamReader(getAssets().open("suit.txt"),"UTF-8");
                    BufferedReader br=new BufferedReader(isr);
                    StringBuilder sb=new StringBuilder();
                    String line;
                    // Lines are appended without separators, so the file acts as one string;
                    // entries are split on '-' rather than on line breaks.
                    while((line=br.readLine())!=null){
                        sb.append(line);
                    }
                    //关闭文件流
                    br.close();
                    isr.close();
                    String[] arrSuit=sb.toString().split("-");
                    HashMap<String,Integer> listSuit=new HashMap<>();
                    for (int i=0;i<arrSuit.length;i++){
                        String[] bit=arrSuit[i].split(",");
                        // Each entry is 'key,number', e.g. 'abc,2' maps abc to 2; an entry with no
                        // comma or a non-numeric value throws, which aborts the whole parse
                        // through the catch.
                        listSuit.put(bit[0],Integer.valueOf(bit[1]));
                    }

                    if(listSuit.containsKey(phoneInfo)){
                        EPApplication.getInstance().setSuit(listSuit.get(phoneInfo));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
