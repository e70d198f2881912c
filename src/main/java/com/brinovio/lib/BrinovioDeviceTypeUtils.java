/*
 * Maps the camera type number that the render SDK reads from a video file to a rotation angle in
 * degrees. The number is used as an ordinal of the private enum, and a result of -1 gives -90.
 */
package com.brinovio.lib;

public class BrinovioDeviceTypeUtils {
    /**
     * 获取相机的旋转角度，找不到相机类型时返回-90
     */
    public static int getDeviceRotateType(String videoPath) {
        int roate = BrinovioRenderSDK.getInstace().renderGetVideoCameraType(videoPath);
        // -1 means no camera type was found; the same -90 as NO_BRINOVIO_DEVICE is returned.
        if(roate == -1){
            return -90 ;
        }
        return DeviceVideoType.valueOf(roate).getRoateAngle();
    }

    private enum DeviceVideoType {
        PANOCU_400W(-90),
        PANOCU_200W(0),
        PORTAM_400W(-90),
        PANO_500W(-90),
        PANO_200W(0),
        PORT_500W(-90),
        PORT_200W(0),
        OTHER_1920_960(-90),
        PANO_4K(-90),
        QF_200W(0),
        PANOC2_200W_EPBIN(0),
        /**
         * 没有找到相机类型
         */
        NO_BRINOVIO_DEVICE(-90);

        private int roateAngle;

        DeviceVideoType(int roateAngle) {
            this.roateAngle = roateAngle;
        }

        public int getRoateAngle() {
            return roateAngle;
        }

        /**
         * Lookup is by declaration order, so reordering the constants changes which angle each
         * number gets. For example, 1 gives PANOCU_200W and angle 0. Any other negative value, or
         * one past the last constant, throws IndexOutOfBoundsException.
         */
        public static DeviceVideoType valueOf(int value) {
            if (value < 0 || value >= values().length) {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
            return values()[value];
        }
    }
}
