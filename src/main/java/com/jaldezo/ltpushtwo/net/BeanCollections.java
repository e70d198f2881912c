/*
 * Plain data holders for a push alarm-setting request: AlarmSetBean carries app and phone identity
 * with a list of DeviceBean entries. Gson, as used by NetworkRequest.post, writes each field name
 * as its JSON key unchanged.
 */
package com.jaldezo.ltpushtwo.net;

import java.util.List;

public class BeanCollections {

    public static class AlarmSetBean {
        public String pem;
        public String app_key;
        public String app_token;
        public List<DeviceBean> dev_list;
        public String act_type;
        public String push_platform;         //推送平台
        public String phone_lang;             //手机语言
        public String phone_type;            //手机类型
        public String log_sys_id;
        public String push_mode;             //推送方式
        public String phone_imei;            //唯一键
        public String account;
    }

    public static class DeviceBean {
        public String gid;
        public String gid_name;
        public String alarm_type;
        public String switch_state;
        public String company_id;

        /**
         * Equality uses gid alone, so contains or remove on dev_list match any entry with the same
         * gid.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DeviceBean) {
                DeviceBean devBean = (DeviceBean) o;
                if (gid.equals(devBean.gid)) {
                    return true;
                }
            }
            return false;
        }
    }
}
