// Stand-in for the BLE security token (a device): it connects over GATT and does host-side work (random, SM3 and digests), while commands that need the token's keys answer that the device is missing.
package com.talbevel.mtoken.k5.ble;

import android.bluetooth.BluetoothDevice;

import com.talbevel.mtoken.k5.ble.gatt.BleGattDrive;
import com.talbevel.mtoken.k5.ble.stack.MessageStack;
import com.talbevel.mtoken.k5.calllback.CallBack;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Command set of the token on top of the GATT link.
 */
public class BleMessageService implements BleLib {
	public static final int SAR_OK = 0;
	public static final int SAR_FAIL = 0x0A000001;
	public static final int SAR_INVALIDPARAMERR = 0x0A000006;
	public static final int SAR_DEVICE_REMOVED = 0x0A000023;
	/** Digest algorithm ids of BLE_DigestInit. */
	public static final int SGD_SM3 = 0x00000001;
	public static final int SGD_SHA1 = 0x00000002;
	public static final int SGD_SHA256 = 0x00000004;

	private BleGattDrive drive;
	private MessageStack stack;
	private int apduMode;
	private int lastError = SAR_OK;
	private Digest digest;

	@Override
	public void setBleGattDrive(BleGattDrive drive) {
		this.drive = drive;
	}

	@Override
	public void setMessageStack(MessageStack stack) {
		this.stack = stack;
	}

	@Override
	public int getApduMode() {
		return apduMode;
	}

	@Override
	public void setApduMode(int mode) {
		this.apduMode = mode;
	}

	@Override
	public void BLE_SetLastError(int code) {
		lastError = code;
	}

	@Override
	public int BLE_GetLastError() {
		return lastError;
	}

	private int result(int code) {
		lastError = code;
		return code;
	}

	/** Commands on the token's keys, files and PINs cannot be served without the token. */
	private int needsDevice() {
		return result(SAR_DEVICE_REMOVED);
	}

	/** Connects over GATT and waits (up to 10 s) for the link, then discovers the services. */
	@Override
	public int BLE_Connect(BluetoothDevice device, byte[] extInfo) {
		if (drive == null || device == null) {
			return result(SAR_INVALIDPARAMERR);
		}
		final CountDownLatch latch = new CountDownLatch(1);
		final int[] outcome = {SAR_FAIL};
		int ret = drive.connection(device, new CallBack() {
			@Override
			public void success() {
				outcome[0] = SAR_OK;
				latch.countDown();
			}

			@Override
			public void faild(int code) {
				latch.countDown();
			}
		});
		if (ret != 0) {
			return result(ret == 1 && drive.getConnState() == 3 ? SAR_OK : SAR_FAIL);
		}
		try {
			if (!latch.await(10, TimeUnit.SECONDS) || outcome[0] != SAR_OK) {
				return result(SAR_FAIL);
			}
		} catch (InterruptedException e) {
			return result(SAR_FAIL);
		}
		return result(drive.discoverServices() == 0 ? SAR_OK : SAR_FAIL);
	}

	@Override
	public int BLE_Disconnect() {
		if (drive != null) {
			drive.disconnect();
		}
		return result(SAR_OK);
	}

	@Override
	public int BLE_GenRandom(int len, byte[] out) {
		if (out == null || len < 0 || len > out.length) {
			return result(SAR_INVALIDPARAMERR);
		}
		byte[] r = new byte[len];
		new SecureRandom().nextBytes(r);
		System.arraycopy(r, 0, out, 0, len);
		return result(SAR_OK);
	}

	@Override
	public int BLE_SM3Digest(byte[] data, int len, byte[] out, int[] outLen) {
		SM3Digest d = new SM3Digest();
		d.update(data, 0, len);
		return finish(d, out, outLen);
	}

	@Override
	public int BLE_DigestInit(int alg) {
		if (alg == SGD_SM3) digest = new SM3Digest();
		else if (alg == SGD_SHA1) digest = new SHA1Digest();
		else if (alg == SGD_SHA256) digest = new SHA256Digest();
		else return result(SAR_INVALIDPARAMERR);
		return result(SAR_OK);
	}

	@Override
	public int BLE_DigestUpdate(byte[] data, int len) {
		if (digest == null) return result(SAR_FAIL);
		digest.update(data, 0, len);
		return result(SAR_OK);
	}

	@Override
	public int BLE_DigestFinal(byte[] data, int len, byte[] out, int[] outLen) {
		if (digest == null) return result(SAR_FAIL);
		if (out == null || out.length < digest.getDigestSize()) return finish(digest, out, outLen);
		if (data != null && len > 0) digest.update(data, 0, len);
		int r = finish(digest, out, outLen);
		digest = null;
		return r;
	}

	private int finish(Digest d, byte[] out, int[] outLen) {
		if (out == null || out.length < d.getDigestSize()) {
			if (outLen != null && outLen.length > 0) outLen[0] = d.getDigestSize();
			return result(SAR_INVALIDPARAMERR);
		}
		d.doFinal(out, 0);
		if (outLen != null && outLen.length > 0) outLen[0] = d.getDigestSize();
		return result(SAR_OK);
	}

	@Override
	public int BLE_ChangePin(int a0, int a1, byte[] a2, byte[] a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_ClearSecureState(int a0) {
		return needsDevice();
	}

	@Override
	public int BLE_CreateContainer(int a0, byte[] a1, int[] a2) {
		return needsDevice();
	}

	@Override
	public int BLE_CreaterFile(int a0, byte[] a1, int a2, int a3, int a4) {
		return needsDevice();
	}

	@Override
	public int BLE_DecryptFinal(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_DecryptInit(int a0, int a1, int a2, byte[] a3, int a4, int a5) {
		return needsDevice();
	}

	@Override
	public int BLE_DecryptUpdate(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_DeleteContainer(int a0, byte[] a1) {
		return needsDevice();
	}

	@Override
	public int BLE_DeleteFile(int a0, byte[] a1) {
		return needsDevice();
	}

	@Override
	public int BLE_DestroySymtricKey(int a0, int a1, int a2) {
		return needsDevice();
	}

	@Override
	public int BLE_ECCExportPublicKey(int a0, int a1, int a2, byte[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_ECCPrivateDecrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_ECCSignData(int a0, int a1, int a2, int a3, byte[] a4, byte[] a5, int a6, byte[] a7, int[] a8) {
		return needsDevice();
	}

	@Override
	public int BLE_ECCVerify(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int a5) {
		return needsDevice();
	}

	@Override
	public int BLE_EncryptFinal(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_EncryptInit(int a0, int a1, int a2, byte[] a3, int a4, int a5) {
		return needsDevice();
	}

	@Override
	public int BLE_EncryptUpdate(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_EnumContainers(int a0, List<String> a1) {
		return needsDevice();
	}

	@Override
	public int BLE_EnumFiles(int a0, List<String> a1) {
		return needsDevice();
	}

	@Override
	public int BLE_ExportCertificate(int a0, int a1, int a2, byte[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_ExtECCEncrypt(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_ExtRSAEncrypt(byte[] a0, int a1, byte[] a2, int a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_ExtRSAVerify(byte[] a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int a6) {
		return needsDevice();
	}

	@Override
	public int BLE_GenECCKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_GenRSAKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_GetContainerType(int a0, byte[] a1, int[] a2, int[] a3, int[] a4, int[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_GetDevInfo(byte[] a0, byte[] a1, int[] a2) {
		return needsDevice();
	}

	@Override
	public int BLE_GetFileInfo(int a0, byte[] a1, int[] a2, int[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_GetPINInfo(int a0, int a1, int[] a2, int[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_ImportCertificate(int a0, int a1, int a2, int a3, byte[] a4, int a5) {
		return needsDevice();
	}

	@Override
	public int BLE_ImportECCKeyPair(int a0, int a1, byte[] a2, int a3) {
		return needsDevice();
	}

	@Override
	public int BLE_ImportExtRSAKeyPair(int a0, int a1, int a2, int a3, byte[] a4, int a5) {
		return needsDevice();
	}

	@Override
	public int BLE_ImportRSAKeyPair(int a0, int a1, int a2, int a3, int a4, byte[] a5, int a6, byte[] a7, int a8) {
		return needsDevice();
	}

	@Override
	public int BLE_LedControl(int a0, int a1) {
		return needsDevice();
	}

	@Override
	public int BLE_Login(int a0, int a1, byte[] a2, byte[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_OpenApp(byte[] a0, int[] a1) {
		return needsDevice();
	}

	@Override
	public int BLE_OpenContainer(int a0, byte[] a1, int[] a2) {
		return needsDevice();
	}

	@Override
	public int BLE_RSADecrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_RSAEncrypt(int a0, int a1, int a2, byte[] a3, int a4, byte[] a5, int[] a6) {
		return needsDevice();
	}

	@Override
	public int BLE_RSAExportPublicKey(int a0, int a1, int a2, byte[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_RSASignData(int a0, int a1, int a2, int a3, byte[] a4, int a5, byte[] a6, int[] a7) {
		return needsDevice();
	}

	@Override
	public int BLE_ReadFile(int a0, byte[] a1, int a2, int a3, byte[] a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_SetLabel(byte[] a0) {
		return needsDevice();
	}

	@Override
	public int BLE_SetSymtricKey(int a0, int a1, int a2, byte[] a3, int a4, int[] a5) {
		return needsDevice();
	}

	@Override
	public int BLE_UnblockPIN(int a0, byte[] a1, byte[] a2, byte[] a3, int[] a4) {
		return needsDevice();
	}

	@Override
	public int BLE_WriteFile(int a0, byte[] a1, int a2, byte[] a3, int a4) {
		return needsDevice();
	}
}
