/*
 * Helpers for the android.hardware.Camera API. They choose picture, preview and video sizes and a
 * frame rate from what Camera.Parameters reports, map a touch on a SurfaceView to a focus
 * rectangle, step the zoom, measure pinch spacing and set the picture rotation. Size choosers sort
 * the reported lists by pixel area through SizeComparator before matching. calculateFocusArea
 * relies on clamp to keep the rectangle inside the -1000..1000 space. All methods are static and
 * hold no state; only handleZoom applies parameters to the camera, the others just change or read
 * the Parameters passed in.
 */
package com.galnovex.sns.im.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraUtil {
    /**
     * Side of the square focus area in the -1000..1000 focus coordinate space, so a quarter of
     * each axis.
     */
    private static final int FOCUS_AREA_SIZE = 500;



    /**
     * Compares by pixel count only, so 1920x1080 and 1080x1920 tie. Collections.sort is stable, so
     * tied sizes keep their reported order.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size, Camera.Size size2) {
            int left = size.width * size.height;
            int right = size2.width * size2.height;
            if (left < right) {
                return -1;
            } else if (left > right) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    /**
     * 拍照时获取与用户指定的宽度和高度一致的大小，没有则取按面积排序后居中的一个
     */
    public static Camera.Size getSupportedPictureSize(Camera.Parameters parameters, int width, int height) {
        // An exact width and height match wins. Otherwise the middle entry of the ascending-area
        // list is used: 5 sizes give index 2, and 4 sizes also give index 2. Returns null when the
        // list is null or empty.
        Camera.Size supportedSize = null;
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        if(supportedSizes != null && supportedSizes.size() > 0) {
            Collections.sort(supportedSizes, new SizeComparator());
            boolean needGet = false;
            for (int i = 0; i < supportedSizes.size(); ++i) {
                supportedSize = supportedSizes.get(i);
                if (supportedSize != null && supportedSize.width == width && supportedSize.height == height) {
                    needGet = true;
                    break;
                }
            }
            if (!needGet) {
                int locationMid = supportedSizes.size() / 2;
                supportedSize = supportedSizes.get(locationMid >= supportedSizes.size() ? supportedSizes.size() - 1 : locationMid);
            }

        }
        return supportedSize;
    }

    /**
     * 预览时获取宽高比用户指定的宽度和高度最接近
     */
    public static Camera.Size getMaxSupportedPreviewSize(int orientation, int width, int height, Camera.Parameters param) {
        Camera.Size maxPreviewSize = null;
        double dr = (double) width / height;
        double minMatchDr = Double.MAX_VALUE;
        // For 90 or 270 the ratio is taken as height over width. For example, a 1080x1920 view at
        // orientation 90 gives 1920/1080 ≈ 1.78, which matches 1920x1080 exactly.
        if (orientation == 90 || orientation == 270) {
            dr = (double) height / width;
        }
        List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
        // Largest area comes first and the comparison below is strict, so among sizes with the
        // same ratio distance the largest is kept. An empty list returns null.
        Collections.sort(previewSizes, Collections.reverseOrder(new SizeComparator()));
        Iterator<Camera.Size> previewIter = previewSizes.iterator();
        while (previewIter.hasNext()) {
            Camera.Size item = previewIter.next();
            double itemDr = (double) item.width / item.height;
            if (Math.abs(itemDr - dr) < minMatchDr) {
                maxPreviewSize = item;
                minMatchDr = Math.abs(itemDr - dr);
                if (minMatchDr < 0) {
                    // 配置到此，足矣
                    break;
                }
            }
        }
        return maxPreviewSize;
    }

    /**
     * Same selection as getSupportedPictureSize, but over the preview size list: an exact match,
     * else the middle entry by area, else null.
     */
    public static Camera.Size getVideoSize(Camera.Parameters mCameraParameters, int width, int height) {
        Camera.Size supportedSize = null;
        List<Camera.Size> supportedSizes = mCameraParameters.getSupportedPreviewSizes();
        if(supportedSizes != null && supportedSizes.size() > 0) {
            Collections.sort(supportedSizes, new SizeComparator());
            boolean needGet = false;
            for (int i = 0; i < supportedSizes.size(); ++i) {
                supportedSize = supportedSizes.get(i);
                if (supportedSize != null && supportedSize.width == width && supportedSize.height == height) {
                    needGet = true;
                    break;
                }
            }
            if (!needGet) {
                int locationMid = supportedSizes.size() / 2;
                supportedSize = supportedSizes.get(locationMid >= supportedSizes.size() ? supportedSizes.size() - 1 : locationMid);
            }

        }
        return supportedSize;
    }

    public static int getSupportVideoRate(Camera.Parameters mCameraParameters) {

        final int defaultVideoRate = 15;

        List<Integer> videoRates = mCameraParameters.getSupportedPreviewFrameRates();
        int rate = -1;

        if(videoRates != null && videoRates.size() > 0) {
            // Ascending order makes the fallback the slowest supported rate: [10, 24, 30] without
            // 15 gives 10. It returns -1 when the camera reports no rates.
            Collections.sort(videoRates);

            boolean needGetDefault = false;

            for(int i = 0; i < videoRates.size(); ++i){
                // get(i) is unboxed here, so this compares int values, not Integer identities.
                if(videoRates.get(i) == defaultVideoRate){
                    needGetDefault = true;
                    break;
                }
            }
            if(needGetDefault){
                rate = defaultVideoRate;
            }else{
                rate = videoRates.get(0);
            }
        }

        return rate;
    }


    public static Rect calculateFocusArea(SurfaceView sv,float touchX, float touchY) {
        // Scales the touch position to -1000..1000 per axis, then clamp gives the top-left corner
        // of a 500-unit square. A touch at the view centre maps to 0, giving Rect(-250, -250, 250,
        // 250). A touch at the right edge maps to 1000, giving left 500 and right 1000.
        int left = clamp(Float.valueOf((touchX / sv.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((touchY / sv.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }



    /**
     * Returns the low edge of an area of areaSize centred on x, e.g. x=100 gives -150. When half
     * the size would pass 1000 it returns 1000 - areaSize (500) instead, and past -1000 it
     * returns -750, e.g. x=-900 gives -750.
     */
    private static int clamp(int x, int areaSize) {
        int result;
        // For example, x=600 gives 600+250 ≤ 1000, so the result is 350, while x=800 exceeds the
        // limit and gives 500.
        if (Math.abs(x) + areaSize / 2 > 1000) {
            if (x > 0) {
                result = 1000 - areaSize;
            } else {
                result = -1000 + areaSize / 2;
            }
        } else {
            result = x - areaSize / 2;
        }
        return result;
    }

    /**
     * 根据动作处理camer变倍的逻辑
     */
    public static void handleZoom(boolean isZoomIn,Camera mCamera) {
        // Moves the zoom index one step within 0..getMaxZoom(). At either limit nothing is written
        // back to the camera.
        Camera.Parameters params = mCamera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (isZoomIn && zoom < maxZoom) {
                zoom++;
                params.setZoom(zoom);
                mCamera.setParameters(params);
            } else if (!isZoomIn && zoom >= 1) {
                zoom--;
                params.setZoom(zoom);
                mCamera.setParameters(params);
            }
        } else {
            Log.i("handleZoom","zoom not supported");
        }
    }

    /**
     * 双指缩放
     */
    public static float getFingerSpacing(MotionEvent event) {
        // Distance in pixels between the first two pointers. The event must carry at least two
        // pointers, since pointer index 1 is read.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static void setRotationParameter(Activity act, int cameraId, Camera.Parameters parameters) {
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);
        // getRotation gives 0..3 for the display rotation.
        int appOrientation = act.getWindowManager().getDefaultDisplay().getRotation();
        // 转换为角度（90的倍数）
        appOrientation = appOrientation * 90;

        // Sensor orientation plus display degrees, modulo 360: sensor 90 with rotation 1 gives
        // 180. Only the Parameters object changes; the caller still has to pass it to
        // setParameters.
        parameters.setRotation((camInfo.orientation + appOrientation) % 360);
    }

}
