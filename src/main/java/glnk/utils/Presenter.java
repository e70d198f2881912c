/*
 * Wraps three POSTs to a storage-auth service, each sending the caller's text body through the
 * shared HttpUtil instance with its timeout. No parsing happens here; each method hands back the
 * raw reply text.
 */
package glnk.utils;

import android.text.TextUtils;

/**
 * @description The pre-process of presentation 
 */
public class Presenter {
	
	/**
	 * All three endpoints sit on one host over plain HTTP and differ only in the script path.
	 */
	private static final String st_auth_reg_url = "http://v3.storage-auth.example/v3_sto_devreg.php";
	private static final String st_auth_pwd_change_url = "http://v3.storage-auth.example/v3_sto_upedit.php";
	private static final String st_auth_sdk_url = "http://v3.storage-auth.example/v3_sto_devlist.php";
	
	/********登录添加存储定制设备默认认证返回码***********/
	public static final int ST_AUTH_SDK_ERR_SUCCESS = 1;
	public static final int ST_AUTH_SDK_ERR_FAIL = 2;
	public static final int ST_AUTH_SDK_ERR_PARAM = 3;
	public static final int ST_AUTH_SDK_ERR_COMID = 4;
	public static final int ST_AUTH_SDK_ERR_USERNAME = 5;
	public static final int ST_AUTH_SDK_ERR_PWD = 6;
	public static final int ST_AUTH_SDK_ERR_NOST_DEV = 7;
	/**
	 * Each group uses 1 for success and -1 for the network case, but middle values differ: 5 is
	 * USERNAME for the SDK and password groups yet COMFLICT for registration, so a code must be
	 * read against the request that produced it.
	 */
	public static final int ST_AUTH_SDK_ERR_NETWORD = -1;
	
	/********添加存储定制设备认证返回码***********/
	public static final int ST_AUTH_REG_ERR_SUCCESS = 1;
	public static final int ST_AUTH_REG_ERR_FAIL = 2;
	public static final int ST_AUTH_REG_ERR_PARAM = 3;
	public static final int ST_AUTH_REG_ERR_COMID = 4;
	public static final int ST_AUTH_REG_ERR_COMFLICT = 5;
	public static final int ST_AUTH_REG_ERR_REOPEN = 6;
	public static final int ST_AUTH_REG_ERR_VAS = 7;
	public static final int ST_AUTH_REG_ERR_MODE = 8;
	public static final int ST_AUTH_REG_ERR_NETWORD = -1;
	
	/********修改存储定制设备密码认证返回码***********/
	public static final int ST_AUTH_PWD_ERR_SUCCESS = 1;
	public static final int ST_AUTH_PWD_ERR_FAIL = 2;
	public static final int ST_AUTH_PWD_ERR_PARAM = 3;
	public static final int ST_AUTH_PWD_ERR_COMID = 4;
	public static final int ST_AUTH_PWD_ERR_USERNAME = 5;
	public static final int ST_AUTH_PWD_ERR_OLD_PWD = 6;
	public static final int ST_AUTH_PWD_ERR_NETWORD = -1;
	
	
	public static String requestStAuthReg(String content){
		String response = HttpUtil.getInstance().post(st_auth_reg_url, content);
		// Maps null as well as empty to the empty string, so callers never see null; a failed
		// request also arrives here as empty.
		if(TextUtils.isEmpty(response)){
			response = "";
		}
		return response;
	}
	
	public static String requestStAuthPwdChange(String content){
		String response = HttpUtil.getInstance().post(st_auth_pwd_change_url, content);
		if(TextUtils.isEmpty(response)){
			response = "";
		}
		return response;
	}
	
	public static String requestSdkStAuth(String content) {
		String response = HttpUtil.getInstance().post(st_auth_sdk_url, content);
		if(TextUtils.isEmpty(response)){
			response = "";
		}
		return response;
	}
}
