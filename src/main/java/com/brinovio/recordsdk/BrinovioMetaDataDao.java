package com.brinovio.recordsdk;

/**
 * Holder for a metadata entry (key and value) taken by BrinovioRecordSDK.brinovioRecordAddMetaData; no member is read yet.
 */
public class BrinovioMetaDataDao {
}
