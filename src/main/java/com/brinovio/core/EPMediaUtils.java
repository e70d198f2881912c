package com.brinovio.core;

public class EPMediaUtils {

    /**
     *  将视频参数转为可用路径格式，各参数以@分隔
     *
     * @return 可用的视频地址格式
     */
    public static String castParamsToPath(int deviceNumber, int startY, int startM, int startD, int startH
                     , int startM1, int startS, int endY, int endM, int endD )

    {
        // The path starts with the "jaldezo:@" prefix, then has ten values joined by '@' with no
        // trailing separator. Example: device 3, 2020-1-2 4:5:6 to 2020-1-3 gives
        // "jaldezo:@3@2020@1@2@4@5@6@2020@1@3".
        String path = "jaldezo:@";

        path += deviceNumber + "@";
        path += startY +"@";
        path += startM +"@";
        path += startD +"@";
        path += startH +"@";
        path += startM1 +"@";
        path += startS +"@";
        path += endY +"@";
        path += endM +"@";
        path += endD;

        return path;
    }

}
