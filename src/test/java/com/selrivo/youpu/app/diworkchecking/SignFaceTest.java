package com.selrivo.youpu.app.diworkchecking;

import static com.selrivo.youpu.AppSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrivo.facelogin.FaceDetectActivity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking3.FaceRegGuideActivity;
import com.selrivo.youpu.app.diworkchecking.adapter.SignRecordAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sign 2.0 for a member whose shift signs with her face (Wang Fang): with no face kept she is sent to the
 * face guide and records it; then another person's face is refused and her own signs her in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignFaceTest {

    private AppSession session;

    @Before
    public void setUp() {
        System.setProperty("amap.location", "39.9090,116.3970,Head office");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        session = new AppSession().login("13800000002", "secret02");
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        session.stop();
        System.clearProperty("amap.location");
    }

    /**
     * A preview frame (NV21) of a face in front of a blue wall: an oval of the person's skin tone (luma), her eyes
     * (dark) set apart by her eye gap, moved right by shift pixels.
     */
    private static byte[] face(int width, int height, int tone, int eyeGap, int shift) {
        byte[] frame = new byte[width * height * 3 / 2];
        int cx = width / 2 + shift, cy = height / 2, rx = width * 3 / 10, ry = height * 2 / 5;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (double) (x - cx) / rx, dy = (double) (y - cy) / ry;
                boolean skin = dx * dx + dy * dy <= 1;
                boolean eye = Math.abs(y - (cy - ry / 3)) < ry / 10 && Math.abs(Math.abs(x - cx) - eyeGap) < rx / 6;
                int luma = !skin ? 90 : eye ? 30 : tone;
                int cr = skin && !eye ? 150 : eye ? 128 : 110;
                int cb = skin && !eye ? 105 : eye ? 128 : 170;
                frame[y * width + x] = (byte) luma;
                if (y % 2 == 0 && x % 2 == 0) {
                    int vu = width * height + (y / 2) * width + x;
                    frame[vu] = (byte) cr;
                    frame[vu + 1] = (byte) cb;
                }
            }
        }
        return frame;
    }

    /**
     * The face screen that the activity starts sees the face, checks it with the face service and closes; the
     * "code" that it hands back (1: passed).
     */
    private static int showFace(Activity from, int tone, int eyeGap, int shift) {
        Intent intent = AppSession.waitForStart(from, FaceDetectActivity.class);
        assertNotNull("no face screen", intent);
        final ActivityController<FaceDetectActivity> screen = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup();
        final Object control = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(screen.get(), "cameraSource"), "getCameraControl");
        AppSession.waitFor(() -> ReflectionHelpers.getField(control, "camera") != null);
        Camera camera = ReflectionHelpers.getField(control, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(face(size.width, size.height, tone, eyeGap, shift));
        AppSession.waitFor(() -> screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        shadowOf(from).receiveResult(intent, shadowOf(screen.get()).getResultCode(), result);
        screen.pause().stop().destroy();
        return result.getIntExtra("code", 0);
    }

    private static void waitForRecords(final SignMainActivity main, final int count) {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_signList);
        AppSession.waitFor(() -> list.getAdapter() != null && ((SignRecordAdapter) list.getAdapter()).getItems().size() == count);
        assertEquals(count, ((SignRecordAdapter) list.getAdapter()).getItems().size());
    }

    @Test
    public void herFaceIsRecordedThroughTheGuideThenSignsHerInWhereAnotherIsRefused() {
        final SignMainActivity main = Robolectric.buildActivity(SignMainActivity.class,
                AppSession.openApp("Sign 2.0", SignMainActivity.class)).setup().get();
        AppSession.waitFor(() -> main.findViewById(R.id.parent).isEnabled());
        waitForRecords(main, 0);

        // no face kept: the sign button sends her to the guide, whose 开始录入人脸 opens the face screen
        tap(main.findViewById(R.id.parent));
        Intent guideIntent = AppSession.waitForStart(main, FaceRegGuideActivity.class);
        assertNotNull("not sent to the face guide", guideIntent);
        FaceRegGuideActivity guide = Robolectric.buildActivity(FaceRegGuideActivity.class, guideIntent).setup().get();
        tap(guide.findViewById(R.id.ll_setting));
        assertEquals(1, showFace(guide, 170, 60, 0));
        shadowOf(main).receiveResult(guideIntent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

        // another person's face (darker, eyes further apart) is refused: no sign-in
        tap(main.findViewById(R.id.parent));
        assertEquals(0, showFace(main, 110, 90, 0));

        // her own face, a little to the right of where it was recorded, signs her in
        tap(main.findViewById(R.id.parent));
        assertEquals(1, showFace(main, 170, 60, 12));
        waitForRecords(main, 1);
        AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("签到成功", ((TextView) result.findViewById(R.id.tv_msg)).getText().toString());
    }
}
