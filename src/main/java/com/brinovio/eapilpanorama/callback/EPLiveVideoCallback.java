/*
 * Callback contract for a live camera session. An implementer receives connection and
 * disconnection results, device JSON and firmware info, the stream format and raw video and audio
 * frames, and resolution and switch replies. It also receives firmware upgrade status, progress
 * and failure, two lists of history records, talk-channel setup values, seek results, and camera
 * open and close status.
 */
package com.brinovio.eapilpanorama.callback;

import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.util.List;

public interface EPLiveVideoCallback {

    void onConnected(int errorCode, String errorMessage, int reserved);
    void onDisconnected(int errorCode);
    void onDeviceResult(String json);
    void onDeviceInfo(FirmwareVersionBean bean);
    void onAVStreamFormat(GlnkStreamFormat format);
    void onVideoData(byte[] frame, int length, int timestamp, boolean keyFrame);
    void onAudioData(byte[] frame, int length);
    void onSetResResult(Boolean aBoolean);
    void onSwitchRespCallback(GlnkSwitchRespFormat resp);
    void onUpgradeStatus(int status);
    void onUpgradeProgress(_TLV_V_VersionProgressResponse response);
    void onUpgradeFailed(int error);
    void onHisVideoCallback(List<JaldeZoHisDao> oneWeekHis, List<JaldeZoHisDao> twoWeekHis);
    void onTalkingChannelCreated(boolean success,int bits, int mode, int sampleRate, int channel);
    void onSeekCtlResult(int cmd,int time);
    void onOpenCamerStatus(JaldeZoResultDao resultDao);
    void onCameraCloseStatus(boolean success);
}
