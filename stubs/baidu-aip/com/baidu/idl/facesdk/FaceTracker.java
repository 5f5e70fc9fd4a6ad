// Stand-in for Baidu face SDK: tracker thresholds, kept as set.
package com.baidu.idl.facesdk;

public class FaceTracker {
    private int minFaceSize;
    private boolean checkQuality;
    private int pitchThr;
    private int yawThr;
    private int rollThr;
    private boolean verifyLive;
    private float notFaceThr;
    private float occlusionThr;

    public void set_min_face_size(int size) { minFaceSize = size; }
    public int get_min_face_size() { return minFaceSize; }
    public void set_isCheckQuality(boolean check) { checkQuality = check; }
    public void set_eulur_angle_thr(int pitch, int yaw, int roll) { pitchThr = pitch; yawThr = yaw; rollThr = roll; }
    public void set_isVerifyLive(boolean verify) { verifyLive = verify; }
    public void set_notFace_thr(float thr) { notFaceThr = thr; }
    public void set_occlu_thr(float thr) { occlusionThr = thr; }
}
