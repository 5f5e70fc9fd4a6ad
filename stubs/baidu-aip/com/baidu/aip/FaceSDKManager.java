// Stand-in for Baidu AIP face SDK: holds the one face tracker.
package com.baidu.aip;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceTracker tracker;
    private String licenseId;
    private String licenseFileName;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String licenseId, String licenseFileName) {
        this.licenseId = licenseId;
        this.licenseFileName = licenseFileName;
        getFaceTracker(context);
    }

    public synchronized FaceTracker getFaceTracker(Context context) {
        if (tracker == null) tracker = new FaceTracker();
        return tracker;
    }
}
