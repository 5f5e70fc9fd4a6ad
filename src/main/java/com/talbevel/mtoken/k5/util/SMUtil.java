package com.talbevel.mtoken.k5.util;

import com.talbevel.mtoken.k5.skf.ndk.SKF_BleCMDPackerService;

/**
 * sm2/sm3算法简单封装
 */
public class SMUtil {

	/**
	 * sm2 公钥取blob结构x,y 内存
	 * 
	 * @param pubKey
	 * @param x
	 * @return 0成功否则失败
	 */
	public static int SM2_GetX(byte[] pubKey, byte[] x) {

		return 0;
	}

	/**
	 * sm2 公钥取blob结构x,y 内存
	 * 
	 * @param pubKey
	 * @param y
	 * @return 0成功否则失败
	 */
	public static int SM2_GetY(byte[] pubKey, byte[] y) {

		return 0;
	}


	/**
	 * SM3_GetZ
	 * 
	 * @param pubKey
	 *            :sm2公钥blob
	 * @param name
	 *            :sm2公钥对应的用户身份
	 * @return 0 成功否则失败
	 */
	public static int SM3_GetZ(byte[] pubKey, byte[] name) {
		SKF_BleCMDPackerService task = new SKF_BleCMDPackerService();
		int ret = task.SM3_GetZ(pubKey, name);
		// A native result above zero means success and maps to 0. Zero or a negative result maps
		// to 1. The Z value itself is not returned here.
		if (ret > 0) {
			return 0;
		}
		return 1;
	}
}
