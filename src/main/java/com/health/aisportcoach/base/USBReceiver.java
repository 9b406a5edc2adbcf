/*
 * Turns USB attach and detach broadcasts into USBEvent posts on the default EventBus: true for
 * attach and false for detach. Each event carries the device taken from the intent. Intents with
 * no action or any other action post nothing.
 */
package com.health.aisportcoach.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.health.aisportcoach.event.USBEvent;

import org.greenrobot.eventbus.EventBus;

public class USBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The device is read before the action is checked. It is null when the intent has no
        // device extra, and it is passed along as is.
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    USBEvent usbEvent = new USBEvent(true);
                    usbEvent.setUsbDevice(usbDevice);
                    EventBus.getDefault().post(usbEvent);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    USBEvent usbEvent1 = new USBEvent(false);
                    usbEvent1.setUsbDevice(usbDevice);
                    EventBus.getDefault().post(usbEvent1);
                    break;
            }
        }
    }
}
