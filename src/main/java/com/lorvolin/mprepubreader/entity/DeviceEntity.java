package com.lorvolin.mprepubreader.entity;

/**
 * A device linked to the user's account (url.killer.device.infos): its type name, serial, the
 * server's terminal id and the user's remark for it.
 */
public class DeviceEntity {
    private String deviceName;
    private String deviceSerial;
    private String terminalId;
    private String remark;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
