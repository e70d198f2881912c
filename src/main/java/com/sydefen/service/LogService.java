/*
 * Appends each status string broadcast under the GPushStatus action to push_log.txt in app-private
 * storage, one line per broadcast, while the service is alive. The receiver is registered in
 * onCreate and removed in onDestroy. onBind returns null, so the service can be started but not
 * bound.
 */
package com.sydefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the push service's status log to the file push_log.txt of the app's files.
 */
public class LogService extends Service {
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is ignored, so no "null" line is written.
			if (!intent.hasExtra("LOG_STATUS"))
				return;
			// MODE_APPEND keeps the earlier lines, and try-with-resources closes the stream even
			// when the write fails.
			try (FileOutputStream out = openFileOutput("push_log.txt", MODE_APPEND)) {
				out.write((intent.getStringExtra("LOG_STATUS") + "\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(statusReceiver, new IntentFilter("com.sydefen.service.GPushStatus"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(statusReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
