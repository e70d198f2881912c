/*
 * Callback interface whose three methods report a screen touch and surface creation or
 * destruction.
 */
package org.brinovio.player.utility;

public interface EPTouchClickListener {
   
	/**
	 * 视频文件单击事件
	 * @param isScaleModify 标识进度条是否开启了移动事件
	 */
    void ScreenTouch(boolean isScaleModify);
    void onSurfaceDestory();
    void onSurfaceCreated(boolean isRecordPlayer);
    
}
