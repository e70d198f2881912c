/*
 * Holds the four parts of a firmware version and can turn them into JSON or into an encoded copy.
 * Objects come from the four-field constructor, from splitting a dotted version string, or from
 * Gson when LTUpgradeDeviceController parses a device response. In that last case the JSON keys
 * must match the field names.
 */
package com.jaldezo.gsdk.entry;

import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;

public class FirmwareVersionBean {
    private static final String TAG = FirmwareVersionBean.class.getName();
    /**
     * Gson maps these fields by their exact names, so the keys read and written are AppCom,
     * SolCom, ReleaseTime and HDVersion; the static TAG is skipped by Gson.
     */
    private String AppCom;
    private String SolCom;
    private String ReleaseTime;
    private String HDVersion;

    public FirmwareVersionBean(String appCom, String solCom, String releaseTime, String HDVersion) {
        AppCom = appCom;
        SolCom = solCom;
        ReleaseTime = releaseTime;
        this.HDVersion = HDVersion;
    }

    public FirmwareVersionBean(String version){
        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // any character.
        String [] split = version.split("\\.");
        Log.i(TAG,"1----");
        // With any other count the fields stay null. For example, "1.2.3" gives three parts, and
        // "a.b.c.d." also gives four parts because split drops trailing empty strings.
        if(split.length==4){
            Log.i(TAG,"2----");
            this.AppCom=split[0];
            this.SolCom=split[1];
            this.ReleaseTime=split[2];
            this.HDVersion=split[3];
        }
    }

    public String getReleaseTime() {
        return ReleaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        ReleaseTime = releaseTime;
    }

    public String getAppCom() {
        return AppCom;
    }

    public void setAppCom(String appCom) {
        AppCom = appCom;
    }

    public String getSolCom() {
        return SolCom;
    }

    public void setSolCom(String solCom) {
        SolCom = solCom;
    }


    public String getHDVersion() {
        return HDVersion;
    }

    public void setHDVersion(String HDVersion) {
        this.HDVersion = HDVersion;
    }

    @Override
    public String toString() {
        return "FirmwareVersionBean{" +
                "AppCom='" + AppCom + '\'' +
                ", SolCom='" + SolCom + '\'' +
                ", ReleaseTime='" + ReleaseTime + '\'' +
                ", HDVersion='" + HDVersion + '\'' +
                '}';
    }

    public boolean isNull(){
           // A null field counts as empty, such as after the split constructor
           // rejects its input; a field of blanks counts as empty.
           return this.AppCom==null||this.SolCom==null||this.ReleaseTime==null||this.HDVersion==null
                   ||this.AppCom.trim().equals("")||this.SolCom.trim().equals("")||this.ReleaseTime.trim().equals("")||this.HDVersion.trim().equals("");
    }
    public  String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    // 升级更版本信息 加密
    public FirmwareVersionBean getEncryptionBody() {
        RC4_Base64_encode_decode mRc4Manage=new RC4_Base64_encode_decode();
        Log.i(TAG,"----"+this.toString());
        // Builds a new bean from each field passed through encode3 and leaves this one unchanged.
        FirmwareVersionBean modelEncryption=new FirmwareVersionBean(mRc4Manage.encode3(this.getAppCom()),mRc4Manage.encode3(this.getSolCom()),mRc4Manage.encode3(this.getReleaseTime()),mRc4Manage.encode3(this.getHDVersion()));
        Log.v(TAG,"on getEncryptionBody resultBean："+modelEncryption.toString());
        return modelEncryption;
    }
}
