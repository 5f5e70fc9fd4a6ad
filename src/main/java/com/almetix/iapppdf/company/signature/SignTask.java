package com.almetix.iapppdf.company.signature;

import android.text.TextUtils;
import android.util.Log;

import com.talbevel.mtoken.k5.sof.SOF_K5AppLib;
import com.talbevel.mtoken.k5.sof.SOF_K5DeviceLib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.bouncycastle.jce.PKCS7SignedData;

public class SignTask {
	private static final String TAG = "SignTask";
	private byte[] verifySignData;
	private byte[] verifyFileBuff;
	private int len;
	private final int signFlag = 1;
	private final int hashAlgo = 2;
	private String containerName = "";
	private SOF_K5AppLib app;

	public void deviceDisconnect() {
		SOF_K5DeviceLib.SOF_Disconnect();
	}

	// return sign cert 单DEVICE
	private byte[] getSignatureData(byte[] data // 待签名的数据
	) {
		byte[] p7SignData = null; // P7签名数据缓存区
		if (app == null || TextUtils.isEmpty(containerName)) {
			return p7SignData;
		}
		// 首先需要对数据进行HASH操作,后面进行签名操作
		// 签名操作随后调用
		byte[] hash = digest(data, data.length); // 首先需要对数据进行HASH操作
		int[] hashLen = new int[1];
		hashLen[0] = hash.length;
		byte[] signdata = new byte[2 * 1024];
		int[] signdatalen = new int[1];
		int ret = app.SOF_SignData(containerName, signFlag, hashAlgo, hash, hashLen[0],
				signdata, signdatalen);
		if (ret != 0 || signdatalen[0] <= 0) {
			return p7SignData;
		}

		// 导出用户签名证书,准备添加到签名数据缓存区
		try {
			byte[] cert = new byte[4 * 1024];
			int[] certLen = new int[1];
			app.SOF_ExportUserCert(containerName, signFlag, cert, certLen);
			InputStream certificate = new ByteArrayInputStream(cert, 0,
					certLen[0]);
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate x509Certificate = (X509Certificate) certificateFactory
					.generateCertificate(certificate);
			certificate.close();
			// 第二步:组织P7签名数据
			Certificate[] user = { x509Certificate };
			PKCS7SignedData p7data = new PKCS7SignedData(user, "SHA1");
			byte[] sign = new byte[signdatalen[0]];
			System.arraycopy(signdata, 0, sign, 0, signdatalen[0]);
			p7SignData = p7data.getEncoded(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p7SignData; // The sign result
	}

	// 多DEVICE,key改变时使用
	private byte[] getSignatureData(SOF_K5AppLib app2, String containerName2,
			byte[] data) {
		byte[] p7SignData = null; // P7签名数据缓存区
		if (app2 == null || TextUtils.isEmpty(containerName2)) {
			return p7SignData;
		}
		app = app2;
		containerName = containerName2;

		byte[] hash = digest(data, data.length); // 首先需要对数据进行HASH操作
		int[] hashLen = new int[1];
		hashLen[0] = hash.length;
		byte[] signdata = new byte[2 * 1024];
		int[] signdatalen = new int[1];
		int ret = app.SOF_SignData(containerName, signFlag, hashAlgo, hash, hashLen[0],
				signdata, signdatalen);
		if (ret != 0 || signdatalen[0] <= 0) {
			return p7SignData;
		}

		// 导出用户签名证书,准备添加到签名数据缓存区
		try {
			byte[] cert = new byte[4 * 1024];
			int[] certLen = new int[1];
			app.SOF_ExportUserCert(containerName, signFlag, cert, certLen);
			InputStream certificate = new ByteArrayInputStream(cert, 0,
					certLen[0]);
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate x509Certificate = (X509Certificate) certificateFactory
					.generateCertificate(certificate);
			certificate.close();
			// 第二步:组织P7签名数据
			Certificate[] user = { x509Certificate };
			PKCS7SignedData p7data = new PKCS7SignedData(user, "SHA1");
			byte[] sign = new byte[signdatalen[0]];
			System.arraycopy(signdata, 0, sign, 0, signdatalen[0]);
			p7SignData = p7data.getEncoded(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p7SignData; // The sign result
	}

	public int verifyP7SignData() {
		boolean verifyFlag = false;
		try {
			PKCS7SignedData pk7sd = new PKCS7SignedData(verifySignData);
			pk7sd.update(verifyFileBuff, 0, verifyFileBuff.length);
			verifyFlag = pk7sd.verify();
		} catch (Exception e) {
			Log.e(TAG, "verifyP7SignData:" + e.toString());
		}

		if (!verifyFlag)
			return -1;

		return 0;
	}

	// return sign cert2 info
	public static String[] getSignatureCertficateInfo(byte[] Signdata) {
		String strSignCertInfo[] = new String[4];
		X509Certificate sign_cert = null;
		try {
			PKCS7SignedData p7signdata = new PKCS7SignedData(Signdata);
			sign_cert = p7signdata.getSigningCertificate();
			strSignCertInfo[0] = sign_cert.getIssuerDN().getName();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			strSignCertInfo[1] = sdf.format(sign_cert.getNotBefore());
			strSignCertInfo[2] = sdf.format(sign_cert.getNotAfter());
			strSignCertInfo[3] = sign_cert.getSubjectDN().getName();
		} catch (Exception e) {
			Log.e(TAG, "getSignatureCertficateInfo:" + e.toString());
		}

		return strSignCertInfo;
	}

	public byte[] getP7SignatureData(byte[] data) {
		return getSignatureData(data);
	}

	// 多DEVICE,key改变时使用
	public byte[] getP7SignatureDataByKey(SOF_K5AppLib app2,
			String containerName2, byte[] data) {
		byte[] signatureData = getSignatureData(app2, containerName2, data);
		if (signatureData != null) {
			len = signatureData.length;
		}
		return signatureData;
	}

	public int getLength() {
		return (int) (len * 1.5);
	}

	public void setSignatureData(byte[] sig) {
		verifySignData = sig;
	}

	public void setFileData(byte[] content) {
		verifyFileBuff = content;
	}

	// CHECK、HASH、STRING2BYTE
	private static String Byte2HexStr(byte[] oldByte, int size) {
		StringBuffer buffer = new StringBuffer();
		String temp = null;

		for (int i = 0; i < size; i++) {
			temp = Integer.toHexString(oldByte[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			buffer.append(temp.toUpperCase());
		}
		return buffer.toString();
	}

	public static byte[] digest(byte[] OriginalData, int OriginalDataLen) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		md.update(OriginalData, 0, OriginalDataLen);

		return md.digest();
	}

	public byte[] stringToByte(String str, String charsetName) {
		byte[] charactor = null;
		try {
			if (str != null && !str.trim().equals("")) {
				charactor = str.getBytes(charsetName);
			} else {
				charactor = new byte[0];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return charactor;
	}

	public String byteToString(byte[] bByte, String charsetName) {
		String str = null;

		try {
			str = new String(bByte, charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		str = str.replaceAll("\u0000", " ");

		return str;
	}
}
