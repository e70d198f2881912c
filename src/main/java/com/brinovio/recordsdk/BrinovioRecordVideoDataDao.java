package com.brinovio.recordsdk;

/**
 * Holder for one audio or video frame taken by BrinovioRecordSDK.brinovioRecordPushAVData; no member is read yet.
 */
public class BrinovioRecordVideoDataDao {
}
