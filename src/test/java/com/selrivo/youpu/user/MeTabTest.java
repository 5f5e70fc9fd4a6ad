package com.selrivo.youpu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galderel.http.download.DownLoadData;
import com.galnovex.chaoke.base.esn.view.EditWithAttachmentView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.library.TransportListActivity;
import com.selrivo.youpu.library.events.PublishDownProgressEvent;
import com.selrivo.youpu.library.fragment.DownLoadFragment;
import com.selrivo.youpu.library.fragment.UploadFragment;
import com.selrivo.youpu.user.wallet.WalletManageActivity;
import com.selrivo.youpu.user.wallet.WalletPwdActivity;
import com.selrivo.youpu.user.wallet.WalletSMSActivity;

import de.greenrobot.event.EventBus;

import esnserver.Store;
import esnserver.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The me tab of the main screen (UserFragment2) after the app's login: its QR code, circles and wallet. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private AppSession session;
    private MainActivity main;
    private View me;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("me");
        AppSession.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("me");
            return f != null && f.getView() != null && AppSession.texts(f.getView()).contains("[Li Ming]");
        });
        me = main.getSupportFragmentManager().findFragmentByTag("me").getView();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Taps a view after the screens' anti-fast-click window (500 ms). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    /** Waits for the screen to be started (other starts, such as permission requests, are passed over) and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent found = AppSession.waitForStart(from, screen);
        assertTrue(screen.getName(), found != null);
        return Robolectric.buildActivity(screen, found).setup().get();
    }

    @Test
    public void myQrCodeShowsMyCardAndItsCode() throws Exception {
        tap(me.findViewById(R.id.qr_code));
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        final ImageView code = card.findViewById(R.id.qr_code);
        AppSession.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);

        assertEquals("Li Ming", ((TextView) card.findViewById(R.id.name)).getText().toString());
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // (the picture is the code alone, which the reader is told: it misses some codes that it looks for)
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(text, text.endsWith("qzid=1001&memberid=2001"));

        // "save" keeps the code as a picture
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(card.findViewById(R.id.save));
        AppSession.waitFor(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "2001_save.png");
        assertTrue(saved.length() > 0);
    }

    /** The rows that 我的动态 shows on a company's tab (the page at that place), once they hold the text. */
    private static String postsIn(com.selrivo.youpu.feed.FeedActivity posts, int page, int qzId, String text) {
        final android.support.v4.view.ViewPager pager = AppSession.find(posts.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        final String[] rows = {""};
        AppSession.waitFor(() -> {
            pager.setCurrentItem(page); // (once the tabs are there)
            for (Fragment f : posts.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getArguments() != null && f.getArguments().getInt("extra_crossSpaceId") == qzId) {
                    ListView list = AppSession.find(f.getView(), ListView.class);
                    rows[0] = "";
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        rows[0] += AppSession.texts(list.getAdapter().getView(i, null, list));
                    }
                }
            }
            return pager.getCurrentItem() == page && rows[0].contains(text);
        });
        return rows[0];
    }

    /** Posts the text from the post screen into the company that it is opened for. */
    private void write(String text, int qzId) throws Exception {
        Activity write = Robolectric.buildActivity(FeedOperateActivity.class, new Intent(main, FeedOperateActivity.class)
                .putExtra("KEY_VIEW_MODE", 1).putExtra("crossSpaceId", qzId)).setup().get();
        ((EditWithAttachmentView) write.findViewById(R.id.content_with_attachment)).getEditText().setText(text);
        tap(write.findViewById(R.id.nav_right_tv));
        AppSession.waitFor(() -> new java.util.ArrayList<>(session.server.getStore().posts.values()).stream()
                .anyMatch(p -> p.qzId == qzId && text.equals(p.content)));
    }

    /** A new post of another member of the company. */
    private void postOf(int memberId, int qzId, String content) {
        Store.Post p = new Store.Post();
        p.id = session.server.getStore().newId();
        p.qzId = qzId;
        p.memberId = memberId;
        p.content = content;
        p.created = System.currentTimeMillis();
        session.server.getStore().posts.put(p.id, p);
    }

    @Test
    public void myPostsListWhatIPostedInEachOfMyCompanies() throws Exception {
        write("Forklift 3 is back", 1001);
        write("Advice for the design team", 1002);
        postOf(2002, 1001, "Wang Fang's new post");
        postOf(2102, 1002, "Zhao Lei's new post");

        tap(me.findViewById(R.id.ll_speech));
        final com.selrivo.youpu.feed.FeedActivity posts = next(main, com.selrivo.youpu.feed.FeedActivity.class);
        String harbor = postsIn(posts, 0, 1001, "[Forklift 3 is back]");
        assertTrue(harbor, harbor.contains("[Welcome to the new workspace. Please fill in your profile.]"));
        assertTrue(harbor, !harbor.contains("Quarterly sales review") && !harbor.contains("Wang Fang's new post"));
        String northfield = postsIn(posts, 1, 1002, "[Advice for the design team]");
        assertTrue(northfield, !northfield.contains("New brand guidelines") && !northfield.contains("Zhao Lei's new post"));
    }

    @Test
    public void myCirclesListTheCompaniesIAmIn() throws Exception {
        tap(me.findViewById(R.id.myquiz_rl));
        final UserQzActivity circles = next(main, UserQzActivity.class);
        // each company by its short name
        AppSession.waitFor(() -> AppSession.texts(circles.getWindow().getDecorView()).contains("[Northfield]"));
        String shown = AppSession.texts(circles.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Harbor Light]"));
        assertTrue(shown, shown.contains("[Northfield]"));
    }

    @Test
    public void transferListOpensOnTheDownloadsAndSwitchesToTheUploads() throws Exception {
        tap(me.findViewById(R.id.transport_rl));
        TransportListActivity transfers = next(main, TransportListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = AppSession.texts(transfers.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[传输列表]") && shown.contains("[下载]") && shown.contains("[上传]"));
        assertTrue(transfers.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof DownLoadFragment);

        tap(transfers.findViewById(R.id.to_upload));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(transfers.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof UploadFragment);
    }

    @Test
    public void progressOfAnUnlistedDownloadComingFromAnotherThreadChangesTheListOnTheUiThread() throws Exception {
        tap(me.findViewById(R.id.transport_rl));
        TransportListActivity transfers = next(main, TransportListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = transfers.findViewById(R.id.list);
        int before = list.getCount();
        // a download of a file the list does not hold yet reports its progress from its own thread
        Thread download = new Thread(() -> EventBus.getDefault().post(new PublishDownProgressEvent(30,
                new DownLoadData("plan.pdf", 1000, 300, "http://127.0.0.1/plan.pdf", 0, 30, 1, 0, "doc9"))));
        download.start();
        download.join();
        // the list view and the list its adapter shows still agree until the UI thread changes both
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, list.getCount()); // the downloading header and the file
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    /** The page the pay word screen shows. */
    private static View page(WalletPwdActivity screen) {
        return ((ViewAnimator) screen.findViewById(R.id.wallet_viewFlipper)).getCurrentView();
    }

    /** Types a pay word on the current page, then waits for the next page. */
    private static void typeAndWaitForNextPage(WalletPwdActivity screen, String digits) {
        final View before = page(screen);
        ((EditText) before.findViewById(R.id.wallet_pwd)).setText(digits);
        AppSession.waitFor(() -> page(screen) != before);
    }

    @Test
    public void myWalletShowsTheBalanceAndChangesThePayWord() throws Exception {
        tap(me.findViewById(R.id.wallet_rl));
        final MyWalletActivity wallet = next(main, MyWalletActivity.class);
        final TextView balance = wallet.findViewById(R.id.wallet_total_money);
        AppSession.waitFor(() -> balance.getText().length() > 0);
        assertEquals("￥123.45", balance.getText().toString());

        tap(wallet.findViewById(R.id.nav_right_bt));
        AppSession.waitFor(() -> wallet.getWindow().getDecorView().findViewById(101) != null);
        tap(wallet.getWindow().getDecorView().findViewById(101)); // the sheet's only option: pay management
        WalletManageActivity manage = next(wallet, WalletManageActivity.class);
        tap(manage.findViewById(R.id.wallet_change_pwd));
        WalletPwdActivity pwd = next(manage, WalletPwdActivity.class);

        typeAndWaitForNextPage(pwd, "135790"); // the old pay word, checked by the server
        typeAndWaitForNextPage(pwd, "246802");
        ((EditText) page(pwd).findViewById(R.id.wallet_pwd)).setText("246802");
        tap(page(pwd).findViewById(R.id.wallet_pwd_btn));
        AppSession.waitFor(() -> "246802".equals(UserApi.of(session.server.getStore()).payWords.get(2001)));
        assertEquals("246802", UserApi.of(session.server.getStore()).payWords.get(2001));
    }

    @Test
    public void forgottenPayWordIsSetAgainAfterTheSmsCheck() throws Exception {
        tap(me.findViewById(R.id.wallet_rl));
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        WalletManageActivity manage = Robolectric.buildActivity(WalletManageActivity.class,
                new Intent(wallet, WalletManageActivity.class)).setup().get(); // as the wallet's sheet opens it
        tap(manage.findViewById(R.id.wallet_forget_pwd));
        WalletSMSActivity sms = next(manage, WalletSMSActivity.class);
        assertEquals("138****0001", ((TextView) sms.findViewById(R.id.wallet_sms_phone)).getText().toString());

        tap(sms.findViewById(R.id.btn_getPhoneCode));
        AppSession.waitFor(() -> session.server.getStore().verifyCodes.containsKey("payword:1"));
        ((EditText) sms.findViewById(R.id.wallet_sms_sureCode)).setText(session.server.getStore().verifyCodes.get("payword:1")[1]);
        tap(sms.findViewById(R.id.wallet_pwd_sms_nextStep));
        WalletPwdActivity pwd = next(sms, WalletPwdActivity.class);

        typeAndWaitForNextPage(pwd, "864200");
        ((EditText) page(pwd).findViewById(R.id.wallet_pwd)).setText("864200");
        tap(page(pwd).findViewById(R.id.wallet_pwd_btn));
        AppSession.waitFor(() -> "864200".equals(UserApi.of(session.server.getStore()).payWords.get(2001)));
        assertEquals("864200", UserApi.of(session.server.getStore()).payWords.get(2001));
    }

    @Test
    public void aWrongOldPayWordIsRefusedAndCleared() throws Exception {
        WalletManageActivity manage = Robolectric.buildActivity(WalletManageActivity.class,
                new Intent(main, WalletManageActivity.class)).setup().get(); // as the wallet's sheet opens it
        tap(manage.findViewById(R.id.wallet_change_pwd));
        WalletPwdActivity pwd = next(manage, WalletPwdActivity.class);
        final EditText old = page(pwd).findViewById(R.id.wallet_pwd);
        old.setText("111111");

        AppSession.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast()); // the server's answer
        assertEquals("", old.getText().toString());
        assertEquals(0, ((ViewAnimator) pwd.findViewById(R.id.wallet_viewFlipper)).getDisplayedChild());
        assertEquals("135790", UserApi.of(session.server.getStore()).payWords.get(2001));
    }
    @Test
    public void myInvitationsListTheNumbersIInvited() throws Exception {
        tap(me.findViewById(R.id.my_invite));
        MyInviteListActivity none = next(main, MyInviteListActivity.class);
        assertEquals("邀请同事", ((com.galnovex.chaoke.base.esn.view.NavBar) none.findViewById(R.id.nav_bar)).getTitle());
        AppSession.waitFor(() -> none.findViewById(R.id.empty).isShown());
        assertEquals("\n  [暂无邀请]", AppSession.texts(none.findViewById(R.id.empty)));
        // an invitation by phone from the contacts' invite screen
        final Activity phone = Robolectric.buildActivity(com.selrivo.youpu.contacts.invite.InvitePhoneActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.selrivo.youpu.contacts.invite.InvitePhoneActivity.class)
                        .putExtra("extra_space_id", 1001)).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.invite_phone)).setText("13900000009");
        phone.findViewById(R.id.invite_btn).performClick();
        AppSession.waitFor(() -> phone.isFinishing());

        tap(me.findViewById(R.id.my_invite));
        MyInviteListActivity invites = next(main, MyInviteListActivity.class);
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                invites.findViewById(R.id.xListView)).getRefreshableView();
        AppSession.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        assertTrue(AppSession.texts(list.getAdapter().getView(row, null, list)).contains("[13900000009]"));
    }
}
