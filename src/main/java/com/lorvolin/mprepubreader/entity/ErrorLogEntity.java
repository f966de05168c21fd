/*
 * Plain holder for one client error report: code and SDK versions, device type, message, local
 * time, request API and parameters, error type, user id, and an int isUpdate flag.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * 客户端异常日志实体.
 */
public class ErrorLogEntity {
    public int isUpdate;
    public String codeVerson;
    public String userMobleSdkVerson;
    public String phoneType;
    public String errorMessage;
    public String localsystemTime;
    public String request_api;
    public String errorType;
    public String mUserId;
    public String request_parameter;
}
