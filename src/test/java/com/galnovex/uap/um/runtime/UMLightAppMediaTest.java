package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.activity.DrawLayoutActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMNativeActivity;
import com.galnovex.uap.um.dsl.video.VideoCameraRecordActivity;
import com.galnovex.uap.um.dsl.video.VideoCameraRecorderBaseActivity;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A light app's page asks for a drawing (UMFile.startDraw) or a video (UMDevice.recordedVideo); its callback gets the file made. */
@RunWith(RobolectricTestRunner.class)
public class UMLightAppMediaTest {

    private final JSONObject[] answer = new JSONObject[1];

    /** The page's arguments, answering to this test. */
    private UMEventArgs args(UMNativeActivity page, String... values) {
        UMEventArgs args = new UMEventArgs(page, values);
        args.put("callback_object", new ServiceCallback() {
            @Override
            public void error(String code, String message) {
            }

            @Override
            public void execute(JSONObject result) {
                answer[0] = result;
            }
        });
        return args;
    }

    @Test
    public void theDrawingIsSavedOnThePictureItWasStartedWith() throws Exception {
        UMNativeActivity page = Robolectric.buildActivity(UMNativeActivity.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sketch.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UMFile.startDraw(args(page, "src", picture.getPath()));
        ShadowActivity.IntentForResult draw = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DrawLayoutActivity.class.getName(), draw.intent.getComponent().getClassName());
        Activity board = Robolectric.buildActivity(DrawLayoutActivity.class, draw.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        board.findViewById(ResourceUtil.getId(board, "savePic")).performClick();
        assertTrue(board.isFinishing());
        shadowOf(page).receiveResult(draw.intent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        assertNotNull("the page heard nothing", answer[0]);
        File saved = new File(answer[0].getString("out"));
        assertEquals("sketch.png", saved.getName());
        assertTrue(saved + " is missing", saved.isFile());
    }

    @Test
    public void theRecordedVideosPathReachesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // a phone with a storage card and a back camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        UMNativeActivity page = Robolectric.buildActivity(UMNativeActivity.class).setup().get();
        UMDevice.recordedVideo(args(page, "duration", "5"));
        ShadowActivity.IntentForResult record = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(VideoCameraRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        VideoCameraRecordActivity camera = Robolectric.buildActivity(VideoCameraRecordActivity.class, record.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View button = camera.findViewById(ResourceUtil.getId(camera, "button_capture"));
        long now = SystemClock.uptimeMillis();
        camera.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        camera.onTouch(button, MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(camera.isFinishing());
        shadowOf(page).receiveResult(record.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertNotNull("the page heard nothing", answer[0]);
        assertEquals("video", answer[0].getString("recordedType"));
        assertTrue(answer[0].getString("recordedVideo"), answer[0].getString("recordedVideo").endsWith(".mp4"));
    }

    @Test
    public void theCameraIsFreedWhileTheRecorderIsInTheBackground() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        ActivityController<VideoCameraRecordActivity> screen = Robolectric.buildActivity(VideoCameraRecordActivity.class).setup().visible();
        // sent to the background and brought back, the screen opens its camera again
        screen.pause().stop().restart().start().resume();
        Field held = VideoCameraRecorderBaseActivity.class.getDeclaredField("mCamera");
        held.setAccessible(true);
        Camera camera = (Camera) held.get(screen.get());
        assertNotNull(camera);
        screen.pause().stop();
        assertTrue("the camera is held in the background", shadowOf(camera).isReleased());
    }
}
