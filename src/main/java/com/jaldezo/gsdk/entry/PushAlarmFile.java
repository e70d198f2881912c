/*
 * Carries the details of one alarm file pushed by a device, such as its id, file, trigger type,
 * channel and storage location. The static constants form two separate groups, one for where the
 * data lives and one for what kind of media it is.
 */
package com.jaldezo.gsdk.entry;

/**设备推送报警文件信息
 */
public class PushAlarmFile {
    public static final int Type_is_data_on_SD =0;

    /**
     * This group gives the storage place, 0 for SD and 1 for cloud.
     */
    public static final int Type_is_data_on_cloud= 1;

    /**
     * This group gives the media kind, 1 for video and 2 for photo. Value 1 also appears in the
     * storage group, so its meaning depends on which group the caller reads it against.
     */
    public static final int Type_is_video =1;

    public static final int Type_is_photo =2;

    private String alarmId;//报警id
    private String file;//文件
    private String triggerType;//报警类型
    private int channelNo;//通道号
    private String bucket;
    private String location;
    private String addTime;
    private String devId;
    private String alarmTime;


    /**
     * Leaves every field at its default, null or 0, until setters fill them.
     */
    public PushAlarmFile() {

    }

    public PushAlarmFile(String alarmId, String file, String triggerType, int channelNo, String bucket, String location, String addTime, String devId, String alarmTime) {
        this.alarmId = alarmId;
        this.file = file;
        this.triggerType = triggerType;
        this.channelNo = channelNo;
        this.bucket = bucket;
        this.location = location;
        this.addTime = addTime;
        this.devId = devId;
        this.alarmTime=alarmTime;
    }

    /**
     * addTime and devId have getters but no setters, so only the full constructor sets them.
     */
    public String getAddTime() {
        return addTime;
    }

    public String getDevId() {
        return devId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    @Override
    public String toString() {
        // Lists every field except alarmTime.
        return "PushAlarmFile [alarmId=" + alarmId + ", file=" + file
                + ", triggerType=" + triggerType + ", channelNo=" + channelNo
                + ", bucket=" + bucket + ", location=" + location + ", addTime ="
                + addTime+ ", devId ="+ devId  + "]";
    }
}
