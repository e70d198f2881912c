package org.brinovio.player.dao;

import java.util.List;

public class JaldeZoResolutions {


    private int CODEC;
    /**
     * Unlike JaldeZoResolution, DESC here is a list with one Resolution per entry. It is null if
     * absent.
     */
    private List<Resolution> DESC;

    public int getCODEC() {
        return CODEC;
    }

    public void setCODEC(int cODEC) {
        CODEC = cODEC;
    }

    public List<Resolution> getDESC() {
        return DESC;
    }

    public void setDESC(List<Resolution> dESC) {
        DESC = dESC;
    }


    public static class Resolution{
        private String resolution;

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }
    }
}
