// Stand-in for Baidu face SDK: one detected face.
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int face_id;
    public int mWidth;
    public int mCenter_x;
    public int mCenter_y;
    public float[] headPose = new float[3];
}
