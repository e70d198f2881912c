/*
 * Test screen that sets up the push service singleton and wires five buttons. The first two enable
 * or disable push for a list with one hard-coded device. The next two do the same for a single
 * device. Each of these four shows the integer result in the log and a toast. The fifth button
 * requests history alarm files on a new thread.
 */
package com.sydefen.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.testing.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {
    private LTPushSevices pushService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pushService = LTPushSevices.getSingleton();
        // Runs before any button can call the service, and receives the application context rather
        // than the activity.
        pushService.PushInit(getApplicationContext());
        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPushSever();
            }
        });
        findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePushSever();
            }
        });
        findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDevicePushSever();
            }
        });
        findViewById(R.id.button4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDevicePushSever();
            }
        });
        findViewById(R.id.button5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs off the UI thread; its return value is not used here.
                new Thread(new Runnable(){

					@Override
					public void run() {
						NetRequest.getInstanse().getHistoryAlarmFiles();
						
					}
                	
                }).start();
            }
        });
    }

    private void openPushSever() {

        // Uses the same comid, devname and devno as closePushSever, so buttons one and two act on
        // the same device.
        List<DeviceBean> devData = new ArrayList<DeviceBean>();
        DeviceBean onedev = new DeviceBean();
        onedev.comid = "LT4a7a46c6cab26";
        onedev.devname = "bl090c7ea8-N";
        onedev.devno = "bl090c7ea8";

        devData.add(onedev);
        pushService.openPushSever(devData, new INetResponse() {
            @Override
            public void onResult(int arg0) {
                // The integer result is shown exactly as received, with no interpretation here.
                Log.i("", "设置结果：" + arg0);
                Toast.makeText(TestActivity.this, "设置结果：" + arg0, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void closePushSever() {

        // Builds the same one-element list as openPushSever.
        List<DeviceBean> devData = new ArrayList<DeviceBean>();
        DeviceBean onedev = new DeviceBean();
        onedev.comid = "LT4a7a46c6cab26";
        onedev.devname = "bl090c7ea8-N";
        onedev.devno = "bl090c7ea8";

        devData.add(onedev);
        pushService.closePushSever(devData, new INetResponse() {
            @Override
            public void onResult(int arg0) {
                Log.i("", "设置结果：" + arg0);
                Toast.makeText(TestActivity.this, "设置结果：" + arg0, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * This single-device request uses devno "jaldezo014", unlike the other three buttons.
     */
    private void openDevicePushSever() {

       DeviceBean onedev = new DeviceBean();
        onedev.comid = "LT4a7a46c6cab26";
        onedev.devname = "bl090c7ea8-N";
        onedev.devno = "jaldezo014";

        pushService.openDevicePushSever(onedev, new INetResponse() {
            @Override
            public void onResult(int arg0) {
                Log.i("", "设置结果：" + arg0);
                Toast.makeText(TestActivity.this, "设置结果：" + arg0, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void closeDevicePushSever() {

    	   // Uses devno "bl090c7ea8", as the list requests do, not the devno that button three
    	   // enables.
    	   DeviceBean onedev = new DeviceBean();
           onedev.comid = "LT4a7a46c6cab26";
           onedev.devname = "bl090c7ea8-N";
           onedev.devno = "bl090c7ea8";

           pushService.closeDevicePushSever(onedev, new INetResponse() {
               @Override
               public void onResult(int arg0) {
                   Log.i("", "设置结果：" + arg0);
                   Toast.makeText(TestActivity.this, "设置结果：" + arg0, Toast.LENGTH_SHORT).show();
               }
           });
       }
}
