/*
 * Static JNI bindings to the ISLIDecoder native library, which is loaded when the class is
 * initialised. deocdeISLITagInfo returns nothing and reports its output through the arrays the
 * caller supplies.
 */
package com.lorvolin.codescanner.isli;

public class ISLITagDecodeHandler {

    static {
        System.loadLibrary("ISLIDecoder");
    }

    public native static void init();

    public native static void deocdeISLITagInfo(byte[] imgdata, int width, int height, int stride,
                                                String[] islicode, short[] fax, short[] fay,
                                                int[] brightness,int[] model_type);

    public native static void uninit();

}
