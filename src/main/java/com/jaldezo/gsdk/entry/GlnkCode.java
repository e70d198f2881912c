package com.jaldezo.gsdk.entry;

public class GlnkCode {

	public static class FishEyeModeValue{
		/**
		 * 吸顶模式
		 * */
		public static final int CEILINGMODE_DEFAULT= 0x10; // CEILING MODE ,not has ptz control
		public static final int CEILINGMODE_360PANORAMIC= 0x11; //panoramic mode
		public static final int CEILINGMODE_QUAD= 0x12; // quad mode
		public static final int CEILINGMODE_PTZ= 0x13; //Ptz mode
		/**
		 * 桌面模式
		 * */
		public static final int DESKTOPMODE_DEFAULT= 0x20; //default mode
		public static final int DESKTOPMODE_360PANORAMIC= 0x21;//panoramic mode
		public static final int DESKTOPMODE_QUAD= 0x22; //quad mode
		public static final int DESKTOPMODE_PTZ= 0x23; //ptz mode
		/**
		 * 壁挂模式
		 * */
		public static final int WALLMODE_DEFAULT= 0x30; //default mode
		public static final int WALLMODE_180HORIZONTALLY= 0x31; //180 horizontal mode
		public static final int WALLMODE_QUAD= 0x32; //quad mode
		public static final int WALLMODE_PTZ= 0x33; //ptz mode
	}

	public static class LT_PTZCMD {
		// ptz control command
		public static final int	PTZ_ZOOM_DEC	= 0x05;
		public static final int	PTZ_ZOOM_INC	= 0x06;
		public static final int	PTZ_FOCUS_INC	= 0x07;
		public static final int	PTZ_FOCUS_DEC	= 0x08;
		public static final int	PTZ_MV_UP		= 0x09;
		public static final int	PTZ_MV_DOWN	= 0x0A;
		public static final int	PTZ_MV_LEFT	= 0x0B;
		public static final int	PTZ_MV_RIGHT	= 0x0C;
		public static final int	PTZ_IRIS_INC	= 0x0D;
		public static final int	PTZ_IRIS_DEC	= 0x0E;
		public static final int	PTZ_AUTO_CRUISE= 0x0F;
		public static final int	PTZ_GOTO_PRESET= 0x10;
		public static final int	PTZ_SET_PRESET	= 0x11;
		public static final int	PTZ_CLEAR_PRESET= 0x12;
		public static final int	PTZ_MV_LEFTUP	= 0x15;
		public static final int	PTZ_MV_LEFTDOWN= 0x16;
		public static final int	PTZ_MV_RIGHTUP	= 0x17;
		public static final int	PTZ_MV_RIGHTDOWN= 0x18;
		public static final int	PTZ_ACTION_RESET= 0x14;
		public static final int	PTZ_CLEAR_TOUR = 0x19;
		public static final int	PTZ_ADD_PRESET_TO_TOUR = 0x1a;
		public static final int	PTZ_DEL_PRESET_TO_TOUR= 0x1b;
	}

	/**
	 * These nested classes hold package-private fields with no accessors or constructors; their
	 * field order and widths mirror the comments' stream layout.
	 */
	public static class _LT_TLV_V_StreamDataFormat{
		byte videoChannel;		//视频逻辑通道号
		byte audioChannel;		//音频逻辑通道号
		byte dataType;			//数据传输类型  _LT_OWSP_StreamDataType
		byte reserve;			//保留

	};

	public static class _LT_OWSP_StreamDataType {
		int LT_OWSP_VIDEO_DATA = 0;//视频
		int LT_OWSP_AUDIO_DATA = 1;//音频
		int LT_OWSP_MIXED_DATA = 2;//音视频混合

	};
	public static class _LT_OWSP_VideoDataFormat{
		int codec;				//视频编码格式
		byte framerate;			//帧率
		byte colorDepth;		//当前码率的图像深度，像素点格式，例如8代表YUV422格式
		byte frameInterval;	  	//I帧间隔
		byte reserve;			//保留
		short width;			//宽度
		short height;			//高度
		int bitrate;			//码率
	};

	public static class _LT_OWSP_AudioDataFormat{
		short channelNumber;	//声道数
		short waveFormat;		//数据编码格式
		int samplesRate;		//采样频率
		int bitrate;			//码流
		short blockAlign;		//数据块对齐方式
		short bitsPerSample;	//采用位数
		short frameInterval;	//帧时长
		short reserve;			//保留

	};
}
