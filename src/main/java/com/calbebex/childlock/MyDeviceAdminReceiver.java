package com.calbebex.childlock;

import android.app.admin.DeviceAdminReceiver;

// Device administration (res/xml/device_admin.xml: force-lock), which MainService locks the screen through
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
