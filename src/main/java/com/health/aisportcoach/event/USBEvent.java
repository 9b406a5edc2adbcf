/*
 * Message reporting a USB connection state together with the affected UsbDevice. Only the flag is
 * set at construction, so the device stays null unless setUsbDevice is called.
 */
package com.health.aisportcoach.event;

import android.hardware.usb.UsbDevice;

public class USBEvent {

    private boolean isConnect;//是否连接

    private UsbDevice usbDevice;

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public USBEvent(boolean isConnect) {
        this.isConnect = isConnect;
    }


    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }


}
