// Stand-in for the security-device plugin library: an application of a connected device; every key operation needs the device.
package com.talbevel.security.plugin;

import java.util.List;

/**
 * Application level of the security plugin (containers, certificates, signing). Without a device
 * each call ends with SAR_DEVICE_REMOVED.
 */
public class SOF_AppLib {
    private final String appName;
    private int lastError = SOF_DeviceLib.SAR_OK;

    SOF_AppLib(String appName) {
        this.appName = appName;
    }

    private int deviceGone() {
        lastError = SOF_DeviceLib.SAR_DEVICE_REMOVED;
        return lastError;
    }

    public int SOF_GetLastError() {
        return lastError;
    }

    public int SOF_Login(String pin, int[] retryCount) {
        return deviceGone();
    }

    public int SOF_EnumContainers(List<String> containers) {
        return deviceGone();
    }

    public int SOF_GetContainerInfo(String container, int[] type, int[] k1, int[] k2, int[] cert, int[] keyLen) {
        return deviceGone();
    }

    public int SOF_ExportUserCert(String container, int signFlag, byte[] cert, int[] certLen) {
        return deviceGone();
    }

    public int SOF_DigestData(int alg, byte[] data, int dataLen, byte[] digest, int[] digestLen) {
        return deviceGone();
    }

    public int SOF_SignData(String container, int alg, int flag, byte[] data, int dataLen, byte[] signature, int[] signatureLen) {
        return deviceGone();
    }
}
