/*
 * Holds an opened Camera together with its id, facing and orientation in final fields set once by
 * the constructor; the id has no getter and appears only in toString, as "Camera #<id> :
 * <facing>,<orientation>".
 */
package com.galnovex.chaoke.zxing.camera.open;

import android.hardware.Camera;

/**
 * 封装了相机Id以及对象
 * 
 */
public final class CameraInfo {
	
	private final int cameraId;
	private final Camera camera;
	private final CameraFacing facing;
	private final int orientation;

	public CameraInfo(int cameraId, Camera camera, CameraFacing facing, int orientation) {
		this.cameraId = cameraId;
		this.camera = camera;
		this.facing = facing;
		this.orientation = orientation;
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public CameraFacing getFacing() {
		return facing;
	}
	
	public int getOrientation() {
		return orientation;
	}

	@Override
	public String toString() {
		return "Camera #" + cameraId + " : " + facing + ',' + orientation;
	}

}
