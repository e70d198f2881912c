// Stand-in for the Aliyun push SDK (not served by Maven Central): only the members the app calls.
package com.alibaba.sdk.android.push.notification;

/**
 * A message (not a notification) pushed to the app.
 */
public class CPushMessage {

    /**
     * Nothing in this stub sets these fields, so every getter gives null, whereas the SDK's pushed
     * messages carry them.
     */
    private String messageId;
    private String title;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
