/*
 * Static JNI bindings to the ISLILineDecoder native library, which is loaded when the class is
 * first initialised. Both decode methods report their output through caller-supplied arrays, and
 * decodeISLILineRaw also takes a region and an angle.
 */
package com.lorvolin.codescanner.isliline;

/**
 * ISLI  一维码解码
 */
public class ISLILineDecodeHandler {

    static {
        System.loadLibrary("ISLILineDecoder");
    }

    public native static void init();

    public native static void decodeISLILine(byte[] imgdata, int width, int height, int stride,
                                             String[] islicode, short[] fax, short[] fay,
                                             int[] brightness, int[] model_type);

    /**
     * rect_info holds four ints in left, top, width, height order, as
     * ISLILinkedCodeDecodeInterceptor builds it.
     */
    public native static void decodeISLILineRaw(byte[] imgdata, int[] rect_info,int angle, int width, int height, int y_stride,
                                             String[] islicode, short[] fax, short[] fay,
                                             int[] brightness, int[] model_type);

    public native static void clearCache();

    public native static void uninit();

}
