package org.brinovio.master.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import org.brinovio.master.bitmap.core.BitmapDisplayConfig;

/**
 * 显示用户图片时，一个展示的接口
 */
public interface Displayer {
	/**
	 * 成功下载图片之后的显示
	 * @param iv 图片
	 * @param source 加载成功时显示的图片
	 * @param config 配置
	 */
	public void loadCompletedisplay(View iv, Bitmap source ,BitmapDisplayConfig config);
	
	/**
	 * 下载图片失败时的显示
	 * @param iv 图片
	 * @param failBitmap 加载失败时显示的图片
	 */
	public void loadFailDisplay(View iv, Bitmap failBitmap);
}
