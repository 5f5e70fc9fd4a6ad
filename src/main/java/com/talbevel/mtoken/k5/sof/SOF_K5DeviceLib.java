/*
 * Static entry point for a Bluetooth LE key: it scans for devices, connects to one, opens named
 * applications on it and forwards device commands. The static block wires one shared GATT drive
 * and message stack into the BleLib instance. Every command goes through that instance, which also
 * keeps the last error code. SOF_EnumDevices fills a name-keyed device map that the name-based
 * SOF_Connect reads, so connecting by name needs an enumeration first. Opened applications are
 * cached by name until SOF_Disconnect clears them, and each new scan or connect first stops any
 * scan thread already running.
 */
package com.talbevel.mtoken.k5.sof;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talbevel.mtoken.k5.ble.BleLib;
import com.talbevel.mtoken.k5.ble.BleMessageService;
import com.talbevel.mtoken.k5.ble.gatt.BleGattDrive;
import com.talbevel.mtoken.k5.ble.gatt.BleGattDriveService;
import com.talbevel.mtoken.k5.ble.stack.BleMessageStack;
import com.talbevel.mtoken.k5.ble.stack.MessageStack;
import com.talbevel.mtoken.k5.calllback.ScanCallBack;
import com.talbevel.mtoken.k5.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SOF_K5DeviceLib {
	private static final String TAG = SOF_K5DeviceLib.class.getSimpleName();

	/**
	 * Read once at class load; most entry points return 1 with error -19 when it is below
	 * JELLY_BEAN_MR2, the API level that added startLeScan.
	 */
	private static final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Replaced by each SOF_EnumDevices or SOF_WaitForDevEvent call with the adapter taken from the
	 * given context.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	private static final String VERSION_2 = "2.0.1";
	/**
	 * 管理员智能钥匙
	 */
	public static final int ADMIN_TYPE = 0x00;
	/**
	 * 普通用户智能钥匙
	 */
	public static final int USER_TYPE = 0x01;

	/**
	 * Filled by mLeScanCallback during SOF_EnumDevices, keyed by advertised name or MAC address; a
	 * ConcurrentHashMap lets the scan callback write while another thread reads.
	 */
	private static Map<String, BluetoothDevice> devices = new ConcurrentHashMap<String, BluetoothDevice>();
	/**
	 * Cache of opened applications by name, so SOF_GetInstance opens each one only once per
	 * connection; SOF_Disconnect empties it.
	 */
	private static Map<String, SOF_K5AppLib> Apps = new ConcurrentHashMap<String, SOF_K5AppLib>();

	/**默认的rsa类型应用名称
	 */
	private static final String APPNAME = "K5RSA";

	/**
	 * 安全策略设置
	 */
	public static final int SECURE_NEVER_ACCOUNT 	= 0x00;

	private final static int RSII = -85;
	
	public final static int SECURE_EVERYONE_ACCOUNT	 = 0xff;
	
	public final static int SECURE_USER_ACCOUNT = 0x10;
	public final static int SECURE_ADM_ACCOUNT = 0x01;

	/**
	 * 获取SDK版本
	 */
	public static String SOF_GetVersion() {
		LogUtil.d(TAG, "SOF_GetVersion()");
		return VERSION_2;
	}

	/**
	 * 获取设备连接状态
	 */
	public static int SOF_GetDevState() {
		LogUtil.d(TAG, "SOF_GetDevState()");
		int connState = bleGattDrive.getConnState();
		return connState;
	}

	/**
	 * 枚举设备名称
	 */
	public static int SOF_EnumDevices(Context context, List<String> list) {
		// Scans for a 3000 ms window.
		return SOF_EnumDevices(context, list, 3000);
	}

	/**
	 * 枚举设备名称
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            设备列表
	 * @param timeOut
	 *            超时时间,毫秒为单位
	 * @return 0 成功,否则失败
	 */
	public static int SOF_EnumDevices(Context context, List<String> list,
			int timeOut) {
		LogUtil.d(TAG, "SOF_EnumDevices() - timeOut:" + timeOut);
		// 关闭可能没有调用关闭接口的线程
		if (scanThread != null) {
			scanThread.cancel();
			scanThread = null;
		}
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}
		if (context == null) {
			return 2;
		}
		if (list == null) {
			return 3;
		}
		// Windows shorter than 100 ms are rejected with 4, before any Bluetooth call.
		if (timeOut < 100) {
			return 4;
		}
		// Clearing first means the result holds only devices seen in this window.
		devices.clear();

		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ble.BLE_SetLastError(-15);
			return 5;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			ble.BLE_SetLastError(-16);
			return 6;
		}

		// The scan runs while the calling thread sleeps, so this call blocks the caller for
		// timeOut milliseconds, 3 seconds with the default overload.
		mBluetoothAdapter.startLeScan(mLeScanCallback);

		try {
			Thread.sleep(timeOut);
		} catch (InterruptedException e) {
			// On interrupt the scan is stopped, the interrupt flag is restored and nothing is
			// added to list.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			Thread.currentThread().interrupt();
			return 7;
		}
		mBluetoothAdapter.stopLeScan(mLeScanCallback);

		if (devices.size() > 0) {
			// Names are appended and list is never cleared here; two devices sharing a name appear
			// once, and the one reported last is kept.
			list.addAll(devices.keySet());
		}

		return 0;
	}

	/**
	 * Background scan started by SOF_WaitForDevEvent; every entry that scans or connects cancels
	 * it and sets it to null first.
	 */
	private static LeScanThread scanThread;

	/**
	 * Runs an LE scan that hands each reported device to a ScanCallBack instead of the devices
	 * map.
	 */
	static class LeScanThread extends Thread {

		private BluetoothAdapter adapter;
		//        强类型， 属于系统的回调。
		private BluetoothAdapter.LeScanCallback leScan = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {

				LogUtil.d(TAG, "name: " + device.getName() + " mac: "+ device.getAddress());

				callBack.devId(device);
			}
		};
		ScanCallBack callBack;

		public LeScanThread(BluetoothAdapter adapter, ScanCallBack callBack) {
			this.adapter = adapter;
			this.callBack = callBack;
		}

		@Override
		public void run() {
			// startLeScan returns at once, so the thread ends right away while results keep
			// arriving until cancel stops the scan.
			this.adapter.startLeScan(leScan);
		}

		public void cancel() {
			this.adapter.stopLeScan(leScan);
		}
	}


	private static final BleLib ble = new BleMessageService();
	private static final BleGattDrive bleGattDrive = new BleGattDriveService();
	private static final MessageStack messageStack = new BleMessageStack();
	static {
		messageStack.setGattDrive(bleGattDrive);
		messageStack.setTimeOut(6 * 1000);
		
		ble.setBleGattDrive(bleGattDrive);
		ble.setMessageStack(messageStack);

	}

	/**
	 * 与key建立连接
	 */
	public static int SOF_Connect(String devName, String extinfo) {
		LogUtil.d(TAG, "SOF_Connect() - devName:" + devName);
		// A null or empty extinfo becomes zero bytes; text is encoded with the platform default
		// charset.
		if (TextUtils.isEmpty(extinfo)) {
			extinfo = "";
		}
		return SOF_Connect(devName, extinfo.getBytes());
	}

	/**
	 * 与key建立连接
	 */
	public static int SOF_Connect(String devName, byte[] extinfo) {
		LogUtil.d(TAG, "SOF_Connect() - devName:" + devName);
		int ret;
		if (TextUtils.isEmpty(devName)) {
			ble.BLE_SetLastError(-13);
			ret = 5;
		} else {
			// Only names found by the latest SOF_EnumDevices resolve here; an unknown name gives 6
			// with error -13.
			BluetoothDevice device = devices.get(devName);
			if (device == null) {
				ble.BLE_SetLastError(-13);
				ret = 6;
			} else {
				ret = SOF_Connect(device, extinfo);
			}
		}
		return ret;
	}

	/**
	 * 与key建立连接
	 */
	public static int SOF_Connect(BluetoothDevice device, String extinfo) {
		if (TextUtils.isEmpty(extinfo)) {
			extinfo = "";
		}
		return SOF_Connect(device, extinfo.getBytes());
	}

	/**
	 * 与key建立连接
	 */
	public static int SOF_Connect(BluetoothDevice device, byte[] extinfo) {
		LogUtil.d(TAG, "SOF_Connect()");
		// Any background scan is stopped before connecting.
		if (scanThread != null) {
			scanThread.cancel();
			scanThread = null;
		}
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}
		if (device == null) {
			ble.BLE_SetLastError(-13);
			return 2;
		}
		if (extinfo == null) {
			extinfo = new byte[0];
		}
		// When the drive already reports state 3, no new connection is attempted and 3 is returned
		// with error -10.
		if (bleGattDrive.getConnState() == 3) {
			ble.BLE_SetLastError(-10);
			return 3;
		}
		// Any nonzero result from BLE_Connect maps to 4; the detailed code is left in ble for
		// SOF_GetLastError.
		if (ble.BLE_Connect(device, extinfo) != 0) {
			return 4;
		}
		return 0;
	}

	/**
	 * 根据应用名称获取到应用实例
	 */
	public static SOF_K5AppLib SOF_GetInstance(String appName) {
		LogUtil.d(TAG, "SOF_GetInstance() - policyName:" + appName);
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return null;
		}

		// An empty or null name falls back to the default RSA application K5RSA.
		if (TextUtils.isEmpty(appName)) {
			appName = APPNAME;
			LogUtil.d(TAG, "SOF_GetInstance() - " + appName);
			// 调用默认的RSA的
		}

		int ret = 0;
		SOF_K5AppLib app = Apps.get(appName);
		if (app == null) {
			LogUtil.d(TAG, "Apps.get() - app: null");
			// One-element out array that BLE_OpenApp fills with the handle passed to the new
			// SOF_K5AppLib.
			int[] appHandle = new int[1];
			byte[] appNameByte = appName.getBytes();
			ret = ble.BLE_OpenApp(appNameByte, appHandle);
			if (ret != 0) {
				LogUtil.d(TAG, "BLE_OpenApp() - return: " + ret);
				// A failed open caches nothing, so the next call tries again.
				return null;
			} else {
				app = new SOF_K5AppLib(ble, appName, appHandle[0]);
				Apps.put(appName, app);
			}
		}
		if (app != null) {
			return app;
		}

		return null;
	}

	/**
	 * 获取最后一次操作的错误码值
	 */
	public static int SOF_GetLastError() {
		LogUtil.d(TAG, "SOF_GetLastError()");
		// Returns the code stored by the last failing call, for example -16 when Bluetooth was off
		// during enumeration.
		int hr = ble.BLE_GetLastError();
		return hr;
	}

	/**
	 * 获取一定长度的随机数，通常用来为算法提供随机数，如初始化向量、产生对称密钥等
	 */
	public static int SOF_GenRandom(int ulRandomLen, byte[] pbRandom) {
		LogUtil.d(TAG, "SOF_GenRandom() - length:" + ulRandomLen);
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}

		if (ble.BLE_GenRandom(ulRandomLen, pbRandom) != 0) {
			return 2;
		}
		return 0;
	}

	/**
	 * 获取设备信息
	 */
	public static int SOF_GetDeviceInfo(byte[] VersionBuf,
			byte[] GetDeviceInfoBuf, int[] GetDeviceInfoSize) {
		LogUtil.d(TAG, "SOF_GetDeviceInfo()");
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}

		if (ble.BLE_GetDevInfo(VersionBuf, GetDeviceInfoBuf, GetDeviceInfoSize) != 0) {
			return 2;
		}
		return 0;
	}

	/**
	 * 写设备Label
	 */
	public int SOF_SetLabel(byte[] info) {
		LogUtil.d(TAG, "SOF_SetLabel()");
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}

		if (ble.BLE_SetLabel(info) != 0) {
			return 2;
		}
		return 0;
	}

	/**
	 * 关闭设备连接
	 */
	public static int SOF_Disconnect() {
		LogUtil.d(TAG, "SOF_Disconnect()");
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}
		// The cache is cleared before disconnecting, even if BLE_Disconnect then fails, so the
		// next SOF_GetInstance reopens the application.
		Apps.clear();

		if (ble.BLE_Disconnect() != 0) {
			return 2;
		}

		return 0;
	}

	/**
	 * LED控制
	 */
	public static int SOF_LedControl(int onOff, int cycle) {
		LogUtil.d(TAG, "SOF_LedControl() - state:" + onOff + " interval:"
				+ cycle);
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}
		if (ble.BLE_LedControl(onOff, cycle) != 0) {
			return 2;
		}
		return 0;
	};

	/**
	 * 等待设备插拔
	 */
	public static int SOF_WaitForDevEvent(Context context, ScanCallBack callBack) {
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ble.BLE_SetLastError(-19);
			return 1;
		}

		if (context == null) {
			return 2;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ble.BLE_SetLastError(-15);
			return 5;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			ble.BLE_SetLastError(-16);
			return 6;
		}

		// Replaces any earlier scan thread; devices found this way reach callBack only, so
		// SOF_Connect by name cannot find them.
		if (scanThread != null) {
			scanThread.cancel();
			scanThread = null;
		}
		scanThread = new LeScanThread(mBluetoothAdapter, callBack);
		scanThread.start();

		return 0;
	}

	/**
	 * 取消等待设备插拔
	 */
	public static int SOF_CancelWaitForDevEvent() {
		// Returns 0 whether or not a scan was running.
		if (scanThread != null) {
			scanThread.cancel();
			scanThread = null;
		}
		return 0;
	}

	/**
	 * 枚举设备回调
     * add device
	 */
	private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			LogUtil.d(TAG, "name: " + device.getName() + " mac: "+ device.getAddress());

			String name = device.getName();
//          用 name 为key, device 存到里面去, 无名称时用 mac 地址
			if (name == null) {
				name = device.getAddress();
			}
			devices.put(name, device);
		}
	};

}
