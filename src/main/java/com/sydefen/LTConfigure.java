/*
 * Holds the global SDK version number and the company version that selects hosts and keys in
 * LTConstants.
 */
package com.sydefen;

import com.sydefen.entity.CompanyVersion;

public class LTConfigure {
	
	/*
	 * 此处为SDK的自身版本号(正常使用无需修改)
	 */
	public static int SDK_VERSION = 1485073385;
	/*
	 * 当前使用的公司版本(正常使用无需修改)
	 */
	public static CompanyVersion CURRENT_COMPANY = CompanyVersion.JALDEZO_PUSH_V2;

}
