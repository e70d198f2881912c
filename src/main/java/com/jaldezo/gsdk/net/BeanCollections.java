/*
 * Groups plain request beans whose public fields hold the values sent to the server; when Gson
 * serializes one, each field name becomes a JSON key and null fields are left out.
 */
package com.jaldezo.gsdk.net;

import java.util.ArrayList;

public class BeanCollections {
	public static class AuthBean{
		public String os;
		public String keyes;
		public String packname;
		public String bundleid;		
	}
	public static class AlarmCountBean{
		public String devId;
		public String startTime;
		public String endTime;
		
	}
	public static class AlarmInfoBean{
		public String devId;
		public String alarmId;
		public String alarmTime;
	}
	public static class AlarmInfoRequestBean{
		public String devId;
		public String startTime;
		public String len;
		public String startIndex;
		public String endTime;
	}
	public static class AlarmFileRequestBean{
		public ArrayList<Long> alarmIdList;
	}
}
