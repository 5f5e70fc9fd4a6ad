/*
 * Wraps static SOF_DeviceLib calls and the per-name SOF_AppLib instances for finding, connecting
 * to, enumerating and logging in to a security device, and turns each outcome into an int code.
 * Every method returns SUCCESS_CODE (0) on success. On failure a method returns either
 * SOF_DeviceLib.SOF_GetLastError() or one of the local codes 20 to 23, and getMessageByCode turns
 * either kind into a message. getDeviceList is the only method here that loads the driver library
 * before enumerating devices, and disconnect closes what connect opened.
 */
package com.almetix.iappsignature;

import android.content.Context;

import com.talbevel.security.plugin.SOF_AppLib;
import com.talbevel.security.plugin.SOF_DeviceLib;

import java.util.List;

/**
 * 1.调用connect 连接device
 * 2.调用enumApplication 枚举应用
 * 3.调用enumContainer 枚举容器
 */
public class TFUtil {
    public static String TAG = "TFUtil";

    private static TFUtil instance = null;

    private Context context;

    private TFUtil(Context context) {
        this.context = context;
    }

    /**
     * The instance keeps the Context from its first call; getDeviceList is the only method that
     * uses it.
     */
    public static TFUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TFUtil(context);
        }
        return instance;
    }

    //成功
    public static final int SUCCESS_CODE = 0;
    /**
     * 获取应用失败
     */
    public static final int GETAPPLIBINSTANCE_ERROR_CODE = 20;
    /**
     * 密码验证失败
     */
    public static final int LOGIN_PIN_ERROR_CODE = 21;
    /**
     * 加载驱动失败
     */
    public static final int LOADLIBRARY_ERROR_CODE = 22;
    /**
     * 扫描设备失败
     */
    public static final int ENUMDEVICES_ERROR_CODE = 23;

    /**
     * 根据错误码提示相应的错误信息
     *
     * @param errorCode 错误码
     * @return 错误信息
     */
    public String getMessageByCode(int errorCode) {
        // Local codes 20 to 23 and device codes 1 to 19 share one switch. Codes 20, 22 and 23 call
        // this method again on SOF_DeviceLib.SOF_GetLastError() and append that text. For example,
        // code 22 with a last error of 11 gives the load-failure text followed by the IO-error
        // text. Codes 14 and 15 share a message, and any code without a case gets the same text as
        // 1.
        String msg;
        switch (errorCode) {
            case SUCCESS_CODE:
                msg = "成功";
                break;
            case ENUMDEVICES_ERROR_CODE:
                msg = "扫描设备失败，" + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;
            case LOADLIBRARY_ERROR_CODE:
                msg = "加载驱动失败，" + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;
            case LOGIN_PIN_ERROR_CODE:
                msg = "密码验证失败,请输入正确的密码 ";
                break;
            case GETAPPLIBINSTANCE_ERROR_CODE:
                msg = "获取应用失败,请初始化设备," + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;
            case 1:
                msg = "未知错误";
                break;
            case 5:
                msg = "系统版本过低，或不支持";
                break;
            case 11:
                msg = "IO错误";
                break;
            case 7:
                msg = "无效连接";
                break;
            case 2:
                msg = "数据格式或类型错误";
                break;
            case 14:
                msg = "读数据失败";
                break;
            case 15:
                msg = "读数据失败";
                break;
            case 18:
                msg = "通讯协议异常";
                break;
            case 16:
                msg = "安全认证失败";
                break;
            case 9:
                msg = "未发现驱动程序 未发现驱动程序";

                break;
            case 19:
                msg = "初始化错误";
                break;
            case 8:
                msg = "生成 APDU 失败";
                break;
            case 13:
                msg = "连接失败";
                break;
            case 6:
                msg = "未知设备 或不合法的未知设备";
                break;
            case 12:
                msg = "未发现设备";
                break;
            case 3:
                msg = "无效的密钥对";
                break;
            case 4:
                msg = "未知算法";
                break;
            case 10:
                msg = "未发配置文件";
                break;
            case 17:
                msg = "权限不足";
                break;
            default:
                msg = "未知错误";
                break;
        }
        return msg;
    }

    /**
     * TF 卡 连接
     *
     * @param devName 设备名
     * @return 成功返回0，否则返回设备错误码
     */
    public int connect(String devName) {

        // The empty string is passed as the second argument. A nonzero result is replaced by the
        // library's last error, so callers see the device code rather than the raw return value.
        int err_code = SOF_DeviceLib.SOF_Connect(devName, "");
        if (err_code != 0) {
            return SOF_DeviceLib.SOF_GetLastError();
        }
        return SUCCESS_CODE;
    }

    /**
     * TF 卡 断开连接
     * 连接了设备一定要断开
     */
    public void disconnect() {
        SOF_DeviceLib.SOF_Disconnect();
    }

    /**
     * 枚举应用
     *
     * @param devName 枚举的结果
     * @return 成功返回0，否则返回设备错误码
     */
    public int enumApplication(List<String> devName) {

        // The list is an output argument handed straight to SOF_EnumApplication; on failure the
        // device's last error is returned instead of the call's own result.
        int err_code = SOF_DeviceLib.SOF_EnumApplication(devName);
        if (err_code != 0) {
            return SOF_DeviceLib.SOF_GetLastError();
        }

        return SUCCESS_CODE;
    }

    /**
     * 枚举容器
     *
     * @param keys    枚举的结果
     * @param devName 设备名
     * @return 成功返回0，否则返回错误码
     */
    public int enumContainer(List<String> keys, String devName) {

        // If no application instance exists for the name, local code 20 is returned without
        // reading the device's last error.
        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(devName);
        if (app == null)
            return GETAPPLIBINSTANCE_ERROR_CODE;

        int err_code = app.SOF_EnumContainers(keys);
        if (err_code != 0) {
            return SOF_DeviceLib.SOF_GetLastError();
        }

        return SUCCESS_CODE;
    }

    /**
     * 获取容器信息
     *
     * @param devName  设备名
     * @param keyName  key名
     * @return 成功返回0，否则返回错误码
     */
    public int getContainerInfo(String devName, String keyName, int[] FdOpen, int[] K1_WLAN, int[] K2_WLAN, int[] CERT_WLAN, int[] KeyLen_WLAN) {
        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(devName);

        if (app == null)
            return GETAPPLIBINSTANCE_ERROR_CODE;

        // The five int[] arguments are passed straight through, so the container details come back
        // to the caller in those arrays.
        int err_code = app.SOF_GetContainerInfo(keyName, FdOpen, K1_WLAN, K2_WLAN, CERT_WLAN, KeyLen_WLAN);
        if (err_code != 0) {
            return SOF_DeviceLib.SOF_GetLastError();
        }
        return SUCCESS_CODE;
    }

    /**
     * 登陆
     *
     * @param devName 设备名
     * @param pin     密码
     * @return 成功返回0，否则返回错误码
     */
    public int login(String devName, String pin) {

        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(devName);

        if (app == null)
            return GETAPPLIBINSTANCE_ERROR_CODE;


        // 验证PIN
        int[] remain = new int[1];
        // Any nonzero login result becomes LOGIN_PIN_ERROR_CODE. Unlike the other methods, this
        // discards the device's own error code.
        int err_code = app.SOF_Login(pin, remain);
        if (err_code != 0) {
            return LOGIN_PIN_ERROR_CODE;
        }

        return SUCCESS_CODE;
    }

    public int getDeviceList(List<String> devs) {
        int err_code = 0;
        // Loads the driver library with fixed arguments and the stored Context. Failure returns
        // local code 22, and getMessageByCode then adds the device's last error to the message.
        err_code = SOF_DeviceLib.SOF_LoadLibrary(context, "0", "mToken TF/SD Card", "com.talbevel.security.plugin.driver.tf.TFDriver", "TFKRSA");
        if (err_code != 0) {
            return LOADLIBRARY_ERROR_CODE;
        }

        // 枚举所有安全设备
        err_code = SOF_DeviceLib.SOF_EnumDevices(context, devs);
        if (err_code != 0) {
            return ENUMDEVICES_ERROR_CODE;
        }
        // err_code is 0 here, so success returns the same value as SUCCESS_CODE.
        return err_code;
    }


}
