// Stand-in for the mining.app zxing helpers: runs the camera preview, decodes frames on a worker thread with the zxing readers and hands a found code to the activity's handleDecode(Result, Bitmap).
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager2;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_AUTO_FOCUS = 4;
    private static final int MSG_QUIT = 5;

    private final Activity mActivity;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mRunning = true;

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mActivity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128)
                : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    Looper.myLooper().quit();
                }
            }
        };
        CameraManager2.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        Bitmap barcode = null;
        if (data != null && width > 0 && height > 0) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                int[] pixels = source.renderThumbnail();
                barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (ReaderException e) {
                result = null;
            } finally {
                mReader.reset();
            }
        }
        if (result != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } else {
            sendEmptyMessage(MSG_DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mRunning) {
            return;
        }
        switch (msg.what) {
            case MSG_AUTO_FOCUS:
                CameraManager2.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                break;
            case MSG_DECODE_SUCCEEDED:
                Object[] found = (Object[]) msg.obj;
                callActivity("handleDecode", new Class<?>[]{Result.class, Bitmap.class}, found);
                break;
            case MSG_DECODE_FAILED:
                CameraManager2.get().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
                break;
            default:
                break;
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager2.get().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
        CameraManager2.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
        callActivity("drawViewfinder", new Class<?>[0], new Object[0]);
    }

    /** The scanning activity is the app's own; its methods are found by name. */
    private void callActivity(String name, Class<?>[] types, Object[] args) {
        try {
            Method method = mActivity.getClass().getMethod(name, types);
            method.invoke(mActivity, args);
        } catch (Exception e) {
            throw new IllegalStateException("scanning activity lacks " + name, e);
        }
    }

    public void quitSynchronously() {
        mRunning = false;
        CameraManager2.get().stopPreview();
        mDecodeHandler.sendEmptyMessage(MSG_QUIT);
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
    }
}
