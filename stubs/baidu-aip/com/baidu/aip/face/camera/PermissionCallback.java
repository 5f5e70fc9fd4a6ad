// Stand-in for Baidu AIP face SDK: asked to request the camera permission.
package com.baidu.aip.face.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
