/*
 * Finds the certificate containers on the first detected K5 device using a background thread, and
 * reports progress and failures to a Handler as message codes. startGetKeyCertList disconnects
 * first, enumerates devices and connects to the first one with auth. It then obtains the "K5RSA"
 * app instance, logs in with pwd and enumerates the containers. For each container it builds a map
 * of localized display strings. Results live in the containers and list fields, which the getters
 * return directly while the worker thread fills them, so they should be read after
 * LOADCERTINFOFINISH. On success the connection stays open and the logged-in instance is available
 * from getSOF_K5AppLib.
 */
package com.almetix.iapppdf.company.signature;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.talbevel.mtoken.k5.sof.SOF_K5AppLib;
import com.talbevel.mtoken.k5.sof.SOF_K5DeviceLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertInfoController {
	/**
	 * These codes are sent as Message.what to the handler. Every code except LOADINGCERTLIST,
	 * LOADINGCERTINFO and LOADCERTINFOFINISH ends the worker run.
	 */
	public static final int LOADINGCERTLIST = 201501;
	public static final int LOADCERTFAILED = 201502;
	public static final int LOADINGCERTINFO = 201503;
	public static final int LOADCERTINFOFAILED = 201504;
	public static final int LOADCERTINFOFINISH = 201505;
	public static final int LOADKEYFAILED = 201506;
	public static final int CONNECTDEVICEFAILED = 201507;
	public static final int LOGINFAILED = 201508;

	/**
	 * Assigned on the worker thread. It is null before the first run reaches SOF_GetInstance, and
	 * it keeps a null result if that call fails.
	 */
	private SOF_K5AppLib sof_K5AppLib;
	private Context context;
	private Handler mHandler;
	private List<String> containers = new ArrayList<String>();
	/**
	 * Holds one map per container, in the same order as containers. Its keys are container_name,
	 * container_type, is_exch, exch_length, is_sign and sign_length.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public CertInfoController(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	public SOF_K5AppLib getSOF_K5AppLib() {
		return this.sof_K5AppLib;
	}

	public List<Map<String, String>> getContainerInfoList() {
		return this.list;
	}

	public List<String> getContainerList() {
		return this.containers;
	}

	public void startGetKeyCertList(final String auth,
			final String pwd) {
		new Thread() {
			public void run() {
				CertInfoController.this.mHandler.obtainMessage(LOADINGCERTLIST)
						.sendToTarget();
				// Drops any earlier connection so that each call starts from a fresh enumeration
				// and connect.
				SOF_K5DeviceLib.SOF_Disconnect();
				
				List<String> deviceInfo = new ArrayList<String>();
				SOF_K5DeviceLib.SOF_EnumDevices(context, deviceInfo);
				// When no device is found, nothing is connected yet, so it reports LOADKEYFAILED
				// without disconnecting.
				if(deviceInfo.size() <= 0){
					CertInfoController.this.mHandler.obtainMessage(
							LOADKEYFAILED).sendToTarget();
					return;
				}
				// Only the first enumerated device is ever used.
				String deviceAddr = deviceInfo.get(0);
				int result = SOF_K5DeviceLib.SOF_Connect(deviceAddr, auth);
				if (result != 0) {
					CertInfoController.this.mHandler.obtainMessage(
							CONNECTDEVICEFAILED).sendToTarget();
					return;
				}
				sof_K5AppLib = SOF_K5DeviceLib.SOF_GetInstance("K5RSA");

				if (sof_K5AppLib == null) {
					SOF_K5DeviceLib.SOF_Disconnect();
					CertInfoController.this.mHandler.obtainMessage(
							LOADCERTINFOFAILED).sendToTarget();
					return;
				}
				// SOF_Login fills tryCnt, but its value is not read here.
				int[] tryCnt = new int[1];
				result = sof_K5AppLib.SOF_Login(pwd, tryCnt);
				if (result != 0) {
					SOF_K5DeviceLib.SOF_Disconnect();
					CertInfoController.this.mHandler.obtainMessage(
							LOGINFAILED).sendToTarget();
					return;
				}
				// The lists are cleared only after login succeeds, so a failure in any earlier
				// step leaves the previous run's results in place.
				containers.clear();
				list.clear();
				result = sof_K5AppLib.SOF_EnumContainers(containers);
				if (result != 0) {
					SOF_K5DeviceLib.SOF_Disconnect();
					CertInfoController.this.mHandler.obtainMessage(
							LOADCERTFAILED).sendToTarget();
					return;
				}

				Resources resources = context.getResources();
				String packageName = context.getPackageName();

				// The labels are looked up by resource name at run time. getIdentifier returns 0
				// for a missing name, and getString would then throw, so all six string resources
				// must exist.
				int certificateTypeId = resources.getIdentifier(
						"CertificateType", "string", packageName);
				int signatureCertificateId = resources.getIdentifier(
						"signatureCertificate", "string", packageName);
				int keyLengthId = resources.getIdentifier("keylength",
						"string", packageName);
				int interchangeCertificateId = resources.getIdentifier(
						"interchangeCertificate", "string", packageName);
				int hasCertificateId = resources.getIdentifier(
						"hasSignCertificate", "string", packageName);
				int noCertificateId = resources.getIdentifier(
						"freeSignCertificate", "string", packageName);

				String certificateType = String.valueOf(context
						.getString(certificateTypeId));
				String signatureCertificate = String.valueOf(context
						.getString(signatureCertificateId));
				String keyLength = String.valueOf(context
						.getString(keyLengthId));
				String interchangeCertificate = String.valueOf(context
						.getString(interchangeCertificateId));
				String hasCertificate = String.valueOf(context
						.getString(hasCertificateId));
				String noCertificate = String.valueOf(context
						.getString(noCertificateId));
				CertInfoController.this.mHandler.obtainMessage(
						LOADINGCERTINFO).sendToTarget();

				for (int i = 0; i < containers.size(); i++) {
					Map<String, String> hashMap = new HashMap<String, String>();
					int[] nContainerType = new int[1];
					int[] signkeyLen = new int[1];
					int[] signcertLen = new int[1];
					int[] signCert = new int[1];
					int[] encCert = new int[1];
					// A failure on any container stops the loop with LOADCERTINFOFAILED, and maps
					// already added stay in list.
					if (0 != sof_K5AppLib.SOF_GetContainerInfo(
							containers.get(i), nContainerType, signkeyLen,
							signcertLen, signCert, encCert)) {
						CertInfoController.this.mHandler.obtainMessage(
								LOADCERTINFOFAILED).sendToTarget();
						return;
					}

					hashMap.put("container_name", containers.get(i));

					// Type 0, 1 and 2 append NULL, RSA or ECC to the type label. Any other value
					// leaves container_type unset in the map.
					if (nContainerType[0] == 0) {
						hashMap.put("container_type", certificateType + "NULL");
					} else if (nContainerType[0] == 1) {
						hashMap.put("container_type", certificateType + "RSA");
					} else if (nContainerType[0] == 2) {
						hashMap.put("container_type", certificateType + "ECC");
					}

					if (encCert[0] == 0) {
						hashMap.put("is_exch", interchangeCertificate + noCertificate);
					} else {
						hashMap.put("is_exch", interchangeCertificate + hasCertificate);
					}

					// exch_length is built from signcertLen, while sign_length below uses
					// signkeyLen. Each is appended to the keylength label, for example label +
					// "2048".
					hashMap.put("exch_length", keyLength + signcertLen[0]);

					if (signCert[0] == 0) {
						hashMap.put("is_sign", signatureCertificate + noCertificate);
					} else {
						hashMap.put("is_sign", signatureCertificate + hasCertificate);
					}

					hashMap.put("sign_length", keyLength + signkeyLen[0]);

					list.add(hashMap);
				}
				// This is sent only after every container has been read without error.
				CertInfoController.this.mHandler.obtainMessage(
						LOADCERTINFOFINISH).sendToTarget();
			}
		}.start();
	}
}
