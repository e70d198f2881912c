/*
 * Groups LocalVideoInfoDao items under one video date, with a check flag for the whole group and a
 * hasDelete flag. No setter here touches the items, so checking the group marks no item as chosen;
 * a caller has to walk videoInfos for that.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

public class LocalVideoInfoEntry {

    private boolean hasDelete;
    private String videoDate;
    private boolean isCheck;
    private List<LocalVideoInfoDao> videoInfos;

    public boolean isHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getVideoDate() {
        return videoDate;
    }

    public void setVideoDate(String videoDate) {
        this.videoDate = videoDate;
    }

    public List<LocalVideoInfoDao> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(List<LocalVideoInfoDao> videoInfos) {
        this.videoInfos = videoInfos;
    }
}
