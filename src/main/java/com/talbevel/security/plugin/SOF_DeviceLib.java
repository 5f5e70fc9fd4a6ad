// Stand-in for the security-device plugin library (TF/SD card keys): drivers are looked up by class name, and with no driver present no device is found.
package com.talbevel.security.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Device level of the security plugin: load a driver, find devices, connect, open the application.
 * Results are 0 for success or an error code that SOF_GetLastError also returns.
 */
public class SOF_DeviceLib {
    public static final int SAR_OK = 0;
    /** No driver of the requested class is installed. */
    public static final int SAR_DRIVER_NOT_FOUND = 0x0A000020;
    /** No device is connected or it was removed. */
    public static final int SAR_DEVICE_REMOVED = 0x0A000023;

    private static final List<Object> drivers = new ArrayList<Object>();
    private static int lastError = SAR_OK;
    private static String connected;

    private static int result(int code) {
        lastError = code;
        return code;
    }

    public static int SOF_GetLastError() {
        return lastError;
    }

    /** Instantiates the driver class by name; fails when it is not in the app. */
    public static int SOF_LoadLibrary(Context context, String type, String name, String driverClass, String keyType) {
        try {
            drivers.add(Class.forName(driverClass).newInstance());
            return result(SAR_OK);
        } catch (Exception e) {
            return result(SAR_DRIVER_NOT_FOUND);
        }
    }

    /** Adds the names of the devices that the loaded drivers see (none without drivers). */
    public static int SOF_EnumDevices(Context context, List<String> devices) {
        return result(drivers.isEmpty() ? SAR_DRIVER_NOT_FOUND : SAR_OK);
    }

    public static int SOF_Connect(String devName, String extInfo) {
        if (drivers.isEmpty()) {
            return result(SAR_DEVICE_REMOVED);
        }
        connected = devName;
        return result(SAR_OK);
    }

    public static int SOF_Disconnect() {
        connected = null;
        return result(SAR_OK);
    }

    /** Adds the application names of the connected device. */
    public static int SOF_EnumApplication(List<String> applications) {
        return result(connected == null ? SAR_DEVICE_REMOVED : SAR_OK);
    }

    /** The application on the connected device, or null when none is connected. */
    public static SOF_AppLib SOF_GetInstance(String appName) {
        if (connected == null) {
            result(SAR_DEVICE_REMOVED);
            return null;
        }
        return new SOF_AppLib(appName);
    }
}
