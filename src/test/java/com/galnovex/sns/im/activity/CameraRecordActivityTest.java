package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovex.sns.im.ImPeer;
import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.JUMPManager;
import com.selrivo.youpu.AppSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** 拍摄 in the chat's "+" panel: a tap on the shutter takes a picture, 使用照片 sends it to the other side. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordActivityTest extends ImSessionTest {

    @After
    public void removeCamera() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void tapOnTheShutterTakesThePictureThatTheChatSends() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ImPeer b = new ImPeer(session.server, "13800000002", "secret02", "2002");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        open.putExtra(ChatActivity.EXTRA_CHAT_GROUP_ID, "2002");
        open.putExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE, "chat");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        AppSession.waitFor(() -> JUMPManager.getInstance().isAuthenticated());

        chat.findViewById(R.id.chat_extend_btn).performClick();
        GridView panel = AppSession.find(chat.findViewById(R.id.chat_extend_view), GridView.class);
        int shoot = 0;
        while (!"拍摄".equals(((java.util.Map<?, ?>) panel.getAdapter().getItem(shoot)).get("chat_extend_name"))) {
            shoot++;
        }
        panel.performItemClick(null, shoot, 0);
        Intent record = AppSession.started(chat, CameraRecordActivity.class);
        CameraRecordActivity camera = Robolectric.buildActivity(CameraRecordActivity.class, record).setup().get();
        // The platform reports the preview surface once it exists.
        camera.surfaceCreated(null);

        // a tap at the shutter's place on the screen
        View shutter = camera.findViewById(R.id.button_capture);
        int[] at = new int[2];
        shutter.getLocationInWindow(at);
        float x = at[0] + shutter.getWidth() / 2f;
        float y = at[1] + shutter.getHeight() / 2f;
        assertTrue(shutter.getHeight() > 0);
        long down = SystemClock.uptimeMillis();
        View window = camera.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent preview = AppSession.waitForStart(camera, CameraRecordPreViewActivity.class);
        CameraRecordPreViewActivity use = Robolectric.buildActivity(CameraRecordPreViewActivity.class, preview).setup().get();
        // the picture, taken with the device upright, shows on the preview
        ImageView shown = (ImageView) use.findViewById(R.id.media_thumb);
        AppSession.waitFor(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
        AppSession.find(use.getWindow().getDecorView(), "使用照片").performClick();
        shadowOf(camera).receiveResult(preview, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        assertTrue(camera.isFinishing());
        shadowOf(chat).receiveResult(record, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        AppSession.waitFor(() -> !b.received.isEmpty());
        b.close();
        JSONObject image = new JSONObject(b.received.get(0).getContent());
        assertEquals(8, image.getInt("type"));
        assertTrue(image.getString("fileName").endsWith(".jpg"));
        assertTrue(session.server.getStore().files.get(Integer.parseInt(image.getString("attachId"))).content.length > 0);
    }
}
