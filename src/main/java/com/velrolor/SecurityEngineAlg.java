/*
 * Static bit-mask helpers that test or extract fields of packed integer algorithm identifiers.
 */
package com.velrolor;

public class SecurityEngineAlg {
	public static final boolean IsIBEKEM(int alg) {
		return (0xF0380000 & alg) < 0x20200000;
	}

	public static final int EXTRACT_KDF_FROM_ALG_AKE(int dwAlgID) {
		return 0xF0000000 | (dwAlgID & 0xC000) | (dwAlgID & 0x780);
	}
}
