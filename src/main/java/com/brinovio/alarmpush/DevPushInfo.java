package com.brinovio.alarmpush;

/**
 * Holds one device's push-service address; the no-arg constructor leaves both strings null and the
 * port at -1 until the setters fill them in.
 */
public class DevPushInfo {
    private String sDevId = null ;
    private String sPushIp = null ;
    private int nPushPort = -1 ;

    public DevPushInfo(){
        this.sDevId = null ;
        this.sPushIp = null ;
        this.nPushPort = -1 ;
    }

    public DevPushInfo(String id, String ip, int port ){
        this.sDevId = id ;
        this.sPushIp = ip ;
        this.nPushPort = port ;


    }

    /******************************************************************************
     * 函数名: getDevId()
     * 函数描述: 获取设备ID
     * 参数:
     *
     * 返回值: 设备ID
     * 输入点:
     * 输出点: 从该函数获取设备的设备ID
     *******************************************************************************/
    public String getDevId() { return sDevId; }

    /******************************************************************************
     * 函数名: getPushIp()
     * 函数描述: 获取推送服务的IP
     * 参数:
     *
     * 返回值: 推送服务IP
     * 输入点:
     * 输出点: 从该函数获取对应设备的推送服务IP
     *******************************************************************************/
    public String getPushIp() { return sPushIp; }

    /******************************************************************************
     * 函数名: getPushPort()
     * 函数描述: 获取推送服务的Port
     * 参数:
     *
     * 返回值: 推送服务Port
     * 输入点:
     * 输出点: 从该函数获取对应设备的推送服务Port
     *******************************************************************************/
    public int getPushPort() { return nPushPort; }

    /******************************************************************************
     * 函数名: setDevId ()
     * 函数描述: 设置设备ID
     * 参数:
     *      id - 设备ID
     *
     * 返回值:
     * 输入点: 对应设备的ID
     * 输出点:
     *******************************************************************************/
    public void setDevId(String id) { sDevId = id; }

    /******************************************************************************
     * 函数名: setPushIp ()
     * 函数描述: 设置推送服务IP
     * 参数:
     *      ip - 推送服务IP
     *
     * 返回值:
     * 输入点: 对应推送服务的IP
     * 输出点:
     *******************************************************************************/
    public void setPushIp(String ip) { sPushIp = ip; }

    /******************************************************************************
     * 函数名: setPushPort ()
     * 函数描述: 设置推送服务Port
     * 参数:
     *      port - 推送服务Port
     *
     * 返回值:
     * 输入点: 对应推送服务的Port
     * 输出点:
     *******************************************************************************/
    public void setPushPort(int port) { nPushPort = port; }

    /******************************************************************************
     * 函数名: cmpPusInfo ()
     * 函数描述: 相等比较
     * 参数:
     *      devPushInfo - 需要比较的实例
     * 返回值: 是否相等，true为相等，false则为不相等
     * 输入点:
     * 输出点:
     *******************************************************************************/
    public boolean cmpPusInfo(DevPushInfo devPushInfo)
    {
        // A null argument compares unequal rather than throwing.
        if (devPushInfo == null)
            return false;

        // Field-by-field equality; this throws NullPointerException if either instance still has a
        // null device ID or push IP, such as one built with the no-arg constructor.
        return devPushInfo.getDevId().equals(this.getDevId())
                && devPushInfo.getPushIp().equals(this.getPushIp())
                && devPushInfo.getPushPort() == this.getPushPort();
    }
}
