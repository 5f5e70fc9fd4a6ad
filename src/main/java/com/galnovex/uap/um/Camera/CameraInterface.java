package com.galnovex.uap.um.Camera;

public class CameraInterface {
	public static String getInstance() {
		return null;
	}
}
