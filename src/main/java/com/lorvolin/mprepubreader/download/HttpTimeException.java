/*
 * Unchecked exception for download failures, so it can be thrown inside stream operators. It is
 * built from a message or from a result code; code NO_DATA gets its own message and every other
 * code gets "error".
 */
package com.lorvolin.mprepubreader.download;

public class HttpTimeException extends RuntimeException {

    public static final int NO_DATA = 2;

    private static String getApiExceptionMessage(int code) {
        String message = "";
        switch (code) {
            case NO_DATA:
                message = "无数据";
                break;
            default:
                message = "error";
        }
        return message;
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    public HttpTimeException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }
}
