/*
 * Holds global SDK flags and picks the push host and SDK key, either from per-company tables
 * indexed by the CompanyVersion ordinal or, in user-defined mode, from values loaded at runtime.
 */
package com.sydefen;

import com.sydefen.entity.CompanyVersion;

public class LTConstants {
	//true : 开启打印功能 ,false:关闭打印功能.
	public static boolean DEBUG_MODE = false;
	public static boolean NEED_PING=false;
	/***
	 * 开启true交验模式 false 关闭
	 */
	public static boolean NEED_VERIFY = true;
	public static final String SCREATE_KRY="LTSM";
	public static final String DEFINITION_KEY="LT_PUSH_KEY";
	public static final String DEFINITION_URL="LT_PUSH_URL";
	public static final String STATUS_KEY="LOG_STATUS";
	public static final String CONNECT_KEY="CONNECT_STATUS";
	/*
	 * 默认 false ，true :关闭报警设置功能,报警设置接口将不再发起网络请求
	 */
	public static boolean ALARM_SET_CLOSE = false;
	/**
	 * Host table indexed by CompanyVersion.ordinal() in getCustomizePushUrl; it has seven entries,
	 * so the ordinal in use must stay below seven, and SDK_KEY follows the same order.
	 */
	private static String[] ALARM_BASIC = {
		"tenant-one.example",
		"locator.example",
		"tenant-one.example",
		"tenant-two.example",
		"tenant-three.example",
		"tenant-four.example",
		"tenant-five.example"
	};
	/*
	 * 按公司版本序号对应的SDK key
	 */
	private static String[] SDK_KEY = { 
		"3y7zaJ9+UcgcQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLx8=",
		"3y7zaJ9+UcgfQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLB8=",
		"3i72aZJ5WctBQ8k4/eH68oLv+dhBDKuTtg==",
		"4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
		"4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
		"7DfvdZ9+fsJBU9Y0/6Kl/5mo9JlMG7eXpd8hZA==",
		"9w3SfJh0UYlBXsQw5K7kqYzw4oo="
	};
	
	public static boolean USER_DEFINITION = false;//用户自定义模式
	/**
	 * Both user values start from entry 0 of their tables when the class loads, and keep them
	 * unless user-defined mode overwrites them from manifest meta-data.
	 */
	public static String USER_SDKKEY = SDK_KEY[0];
	public static String USER_BASE_URL = ALARM_BASIC[0];
	
	public static boolean IsVersionV1(){
		// True for every company except JALDEZO_PUSH_V2; the connection-management calls refuse to
		// run in that case.
		if(!LTConfigure.CURRENT_COMPANY.equals(CompanyVersion.JALDEZO_PUSH_V2)){
			return true;
		}
		return false;
	}
	
	public static String getBasicUrl(){
		
		if(USER_DEFINITION){
			return USER_BASE_URL;
		}else{
			return "locator.example"; 
		}
	}
	
	public static String getCustomizePushUrl(){
		if(USER_DEFINITION){
			return USER_BASE_URL+":1883";
		}else{
			// Example: with a company of ordinal 1 this yields "locator.example:1883";
			// user-defined mode appends the same port to USER_BASE_URL.
			return ALARM_BASIC[LTConfigure.CURRENT_COMPANY.ordinal()]+":1883";
		}
	}
	
	public static String getCurrentSdkKey(){
		if(USER_DEFINITION){
			return USER_SDKKEY;
		}else{
			return SDK_KEY[LTConfigure.CURRENT_COMPANY.ordinal()];
		}
		
	}
}
