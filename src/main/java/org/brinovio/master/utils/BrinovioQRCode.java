/*
 * Encodes the Wi-Fi name, password, token and time zone as text and renders them as a square QR
 * bitmap as wide as the screen.
 */
package org.brinovio.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class BrinovioQRCode
{
	public static Bitmap generateQRCode(Context context, String ssid, String pwd, String token){
		Bitmap bmp = null;
		// A null ssid or token returns null; a null pwd is formatted as the text null.
		if(ssid==null || token==null) return bmp;
		String s = String.format("wifi_ssid:%s wifi_psswd:%s token:%s\ntime_zone:%s",ssid,pwd,token,Utils.getCurrentTimeZone());
		// 得到屏幕的参数
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		Display dis = wm.getDefaultDisplay();
		dis.getMetrics(dm);

		int w = dm.widthPixels;

		bmp = EpQRCodeGenerate.createQRImage(s, w, w);
		return bmp;
	}
}
