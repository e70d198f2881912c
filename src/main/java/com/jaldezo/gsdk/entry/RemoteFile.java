/*
 * Describes one recorded file on a device by name, record type and a start and end time in
 * milliseconds. Its natural order is by start time.
 */
package com.jaldezo.gsdk.entry;

public class RemoteFile implements Comparable<RemoteFile>{
    private String fileName;
    private int recordType;
    private long startMills;
    private long endMills;

    public RemoteFile(String fileName, int recordType, long startMills, long endMills) {
        this.fileName = fileName;
        this.recordType = recordType;
        this.startMills = startMills;
        this.endMills = endMills;
    }


    public String getFileName() {
        return fileName;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getStartMills() {
        return startMills;
    }

    public long getEndMills() {
        return endMills;
    }

    @Override
    public int compareTo(RemoteFile remoteFile) {
        // Long.compare avoids the overflow that subtracting two longs could cause. Files with
        // equal starts compare as 0, whatever their other fields.
        return Long.compare(this.startMills, remoteFile.startMills);
    }
}
