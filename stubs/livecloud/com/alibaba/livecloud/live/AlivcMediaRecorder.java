// Stand-in for Alibaba livecloud SDK: the live recorder; it has no camera or encoder, keeps the session state and reports it to the listeners.
package com.alibaba.livecloud.live;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class AlivcMediaRecorder {
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_CLOSED = 4;
    private static final int ERROR_ILLEGAL_URL = -5;

    private final AlivcRecordReporter reporter = new AlivcRecordReporter();
    private final Map<String, Object> params = new HashMap<String, Object>();
    private OnRecordStatusListener statusListener;
    private OnNetworkStatusListener networkListener;
    private OnLiveRecordErrorListener errorListener;
    private int flags;
    private int cameraFacing;
    private float zoom = 1f;
    private boolean prepared;
    private String pushUrl;

    AlivcMediaRecorder() {
    }

    public void init(Context context) {
    }

    public void setOnRecordStatusListener(OnRecordStatusListener l) {
        statusListener = l;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener l) {
        networkListener = l;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener l) {
        errorListener = l;
    }

    public AlivcRecordReporter getRecordReporter() {
        return reporter;
    }

    public void prepare(Map<String, Object> recordParams, SurfaceView surfaceView) {
        params.clear();
        if (recordParams != null) params.putAll(recordParams);
        Object facing = params.get("camera-facing");
        if (facing instanceof Integer) cameraFacing = (Integer) facing;
        prepared = true;
        if (statusListener != null) {
            statusListener.onDeviceAttach();
            statusListener.onSessionAttach();
        }
    }

    public void setPreviewSize(int width, int height) {
    }

    public void startRecord(String url) {
        if (url == null || !(url.startsWith("rtmp://") || url.startsWith("rtmps://"))) {
            if (errorListener != null) errorListener.onError(ERROR_ILLEGAL_URL);
            return;
        }
        if (url.equals(pushUrl)) return;
        pushUrl = url;
        if (networkListener != null) {
            networkListener.onConnectionStatusChange(STATUS_CONNECTING);
            networkListener.onConnectionStatusChange(STATUS_CONNECTED);
        }
    }

    public void stopRecord() {
        if (pushUrl == null) return;
        pushUrl = null;
        if (networkListener != null) networkListener.onConnectionStatusChange(STATUS_CLOSED);
    }

    public int switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        return cameraFacing;
    }

    public void focusing(float x, float y) {
    }

    public void setZoom(float scaleFactor) {
        zoom = Math.max(1f, zoom * scaleFactor);
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public void removeFlag(int flag) {
        flags &= ~flag;
    }

    public void release() {
        stopRecord();
        if (prepared && statusListener != null) {
            statusListener.onSessionDetach();
            statusListener.onDeviceDetach();
        }
        prepared = false;
    }
}
