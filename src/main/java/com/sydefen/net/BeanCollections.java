/*
 * Plain public-field beans that group request data. AlarmSetBean nests a list of DeviceBean
 * entries. When Gson serializes them, each field name becomes the JSON key.
 */
package com.sydefen.net;

import java.util.List;

public class BeanCollections {

    public static class DeviceBean {
        public String devno;//设备ID
        public String language;//系统语言
        public String devname;//设备别名
        public String comid;//厂商ID
        public String alarmtype;//报警类型
        public String flag;

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }

    public static class AlarmSetBean {
        public String acttype;//操作类型
        public String plang;
        public String ptype;
        public String pem;
        public String token;//用户标识
        public String authkey;
        public String oldtoken;//旧有token

        /**
         * This list is written as a JSON array of device objects. Gson leaves a null list out of
         * its output by default.
         */
        public List<DeviceBean> dlist;
    }

    public static class AuthBean {
        public String os;
        public String packname;
        public String keyes;
        public String bundleid;
    }
}
