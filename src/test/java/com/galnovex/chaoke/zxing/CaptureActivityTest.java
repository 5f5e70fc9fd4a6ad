package com.galnovex.chaoke.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.zxing.camera.open.CameraInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import android.widget.ImageView;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.selrivo.youpu.contacts.biz.InviteManager;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.selrivo.youpu.contacts.invite.InviteCardActivity;
import com.selrivo.youpu.user.RecommendActivity;
import com.selrivo.youpu.reg.CreateOrJoinCompanyActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.QrcodeMailLoginActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.contacts.friend.AddFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import esnserver.MailAuthApi;
import esnserver.Store;

/**
 * Scanning as the app reaches it (the scan entry of AddFriendActivity): the camera's preview frame
 * holds a code and ScanResult acts on it: a member's card opens that member's page; a company
 * invitation, once confirmed, makes the user a member of that company; the web mail's login code
 * has the mailbox bound with its password, then signs the web mail in and closes the scan screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        session.stop();
    }

    /**
     * A preview frame (NV21; only its luminance plane is read) showing the code, turned by quarters till zxing reads it:
     * its reader misses about one code in a hundred at one turn (the addresses hold the stand-in's port), where a
     * camera's next frames, held otherwise, are read.
     */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        for (int turn = 0; ; turn++) {
            byte[] frame = new byte[width * height * 3 / 2];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int cx = x - (width - height) / 2, cy = y;
                    boolean inside = cx >= 0 && cx < height;
                    for (int t = 0; t < turn; t++) {
                        int k = cx;
                        cx = height - 1 - cy;
                        cy = k;
                    }
                    frame[y * width + x] = (byte) (inside && code.get(cx, cy) ? 0 : 255);
                }
            }
            try {
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))));
                return frame;
            } catch (NotFoundException e) {
                if (turn == 3) {
                    throw e;
                }
            }
        }
    }

    /** Opens the scan screen from AddFriendActivity and shows the camera a frame holding the code. */
    private static CaptureActivity scan(String code) throws Exception {
        AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
        addFriend.findViewById(R.id.scan_add_friend).performClick();
        Intent scan = shadowOf(addFriend).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The platform reports the preview surface once it exists.
        capture.surfaceCreated(null);
        Camera camera = ((CameraInfo) ReflectionHelpers.getField(capture, "cameraInfo")).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        return capture;
    }

    @Test
    public void scannedCardCodeOpensTheMembersPage() throws Exception {
        final CaptureActivity capture = scan("https://qr.example/card?upesntype=myqrcode&member_id=2002");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return capture.isFinishing();
            }
        });
        assertTrue(capture.isFinishing());
        Intent opened = shadowOf(capture).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(2002, opened.getIntExtra(Consts.UserInfo.EXTRA_MEMBER_ID, 0));
    }

    @Test
    public void scannedInvitationJoinsTheCompanyOnceConfirmed() throws Exception {
        session.login("13800000002", "secret02");
        final CaptureActivity capture = scan("https://qr.example/invite?upesntype=joinQz&qzid=1002&memberid=2101&qzName=Northfield");
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        final Store store = session.server.getStore();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return store.member(2, 1002) != null;
            }
        });
        assertNotNull(store.member(2, 1002));
        // The company list is loaded again and the scan screen closes.
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return capture.isFinishing();
            }
        });
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        boolean listed = false;
        for (QuanziData qz : UserInfoManager.getInstance().getQzList()) {
            listed |= qz.getId() == 1002;
        }
        assertTrue(listed);
    }

    @Test
    public void theInviteCardsCodeJoinsWhoScansItToTheCompany() throws Exception {
        // Li Ming's invitation card of Harbor Light (邀请 → 邀请名片)
        Intent toInvite = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
                .putExtra(InviteActivity.EXTRA_HAS_INVITE_PERMISSION, true).putExtra("extra_space_id", 1001);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, toInvite).setup().get();
        // (Harbor Light lets its members invite face to face with its code: 面对面's company code shows it)
        assertTrue(UserInfoManager.getInstance().isQzQcShow());
        invite.findViewById(R.id.ll_invite_card).performClick();
        final InviteCardActivity card = Robolectric.buildActivity(InviteCardActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        AppSession.waitFor(() -> ((ImageView) card.findViewById(R.id.invite_reg_code)).getDrawable() != null);
        assertNotNull(((ImageView) card.findViewById(R.id.invite_reg_code)).getDrawable());
        String invitation = decode(InviteManager.getInstance().getSpaceQrCodeUrl(1001));
        assertTrue(invitation, invitation.contains("upesntype=joinQz&qzid=1001&memberid=2001&qzName=Harbor Light"));

        // Chen Jing, of no company, signs in (the app offers to create or join one) and scans it
        new com.selrivo.youpu.LoginPresenter(null).login("13800000004", "secret04", "device-1");
        AppSession.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && CreateOrJoinCompanyActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(4, session.server.getStore().session(UserInfoManager.getInstance().getAccessToken()).userId);
        scan(invitation);
        AppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(() -> session.server.getStore().member(4, 1001) != null);
        assertNotNull(session.server.getStore().member(4, 1001));

        // 设置 → 推荐 shows the code of the app's download page
        final RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        AppSession.waitFor(() -> ((ImageView) recommend.findViewById(R.id.qr_code)).getDrawable() != null);
        assertNotNull(((ImageView) recommend.findViewById(R.id.qr_code)).getDrawable());
        assertEquals(session.server.getBaseUrl() + "/html/download.html", decode(ESNConstants.PREFS_QR_CODE_URL));
    }

    /** The address the scan screen opens in the app's web browser for the code. */
    private static String openedPage(String code) throws Exception {
        return AppSession.waitForStart(scan(code), WebBrowserActivity.class).getStringExtra("url");
    }

    @Test
    public void announcementCodeSendsTheSessionOnlyToTheAppsServer() throws Exception {
        String token = UserInfoManager.getInstance().getAccessToken();
        String own = openedPage("https://qr.example/n?upesntype=announcepreview&url=" + session.server.getBaseUrl() + "/html/notice.html&id=7");
        assertTrue(own, own.startsWith(session.server.getBaseUrl() + "/html/notice.html?id=7&token=" + token + "&sn="));
        // a notice page of another site opens as the code's page, without the session
        String code = "https://qr.example/n?upesntype=announcepreview&url=https://news.example/notice.html&id=7";
        assertEquals(code, openedPage(code));
    }

    @Test
    public void userCodeGoesOnlyToTheAppsServer() throws Exception {
        String code = "https://apps.example/app.html?upesntype=urlWithUserCode";
        assertEquals(code, openedPage(code));
    }

    @Test
    public void filePreviewCodeGoesOnlyToTheAppsServer() throws Exception {
        String code = "https://files.example/view?fid=1&upesntype=preViewFile";
        assertEquals(code, openedPage(code));
    }

    /** The text of the QR picture at the address (the code alone, which the reader is told: it misses some codes it looks for). */
    private static String decode(String address) throws Exception {
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.net.URL(address));
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * The mail sign-in stand-in serves https with a certificate made at run time, trusted through the
     * JSSE trust store settings; the JDK's TLS reads them when a context is made (Conscrypt keeps the
     * trust it read first, at the app's start).
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void scannedMailLoginCodeBindsTheMailboxAndSignsTheWebMailIn() throws Exception {
        session.login("13800000003", "secret03");
        System.setProperty("mailauth.server.url", MailAuthApi.url());
        System.setProperty("javax.net.ssl.trustStore", MailAuthApi.trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", MailAuthApi.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        final CaptureActivity capture = scan(MailAuthApi.qrcode());
        Intent bind = AppSession.waitForStart(capture, QrcodeMailLoginActivity.class);
        final QrcodeMailLoginActivity mailLogin = Robolectric.buildActivity(QrcodeMailLoginActivity.class, bind).setup().get();
        assertEquals("zhao.lei@example.com", ((TextView) mailLogin.findViewById(R.id.tv_mail)).getText().toString());

        EditText password = (EditText) mailLogin.findViewById(R.id.et_mail_pwd);
        password.setText("not-the-mail-pass");
        mailLogin.findViewById(R.id.btn_bind).performClick();
        AppSession.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        password.setText("secret03");
        mailLogin.findViewById(R.id.btn_bind).performClick();
        AppSession.waitFor(() -> capture.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mailLogin.isFinishing());
        assertTrue(capture.isFinishing());
    }
}
