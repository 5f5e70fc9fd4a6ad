package com.galnovex.chaoke.zxing.camera.open;

/**
 * Which side of the device a camera looks to.
 */
public enum CameraFacing {
	BACK,
	FRONT
}
