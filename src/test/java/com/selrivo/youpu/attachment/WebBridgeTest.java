package com.selrivo.youpu.attachment;

import static com.selrivo.youpu.AppSession.find;
import static com.selrivo.youpu.AppSession.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.draveto.summer.OpenSummerActivity;
import com.galnovex.chaoke.base.esn.ChooseFileActivity;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.ImAppManager;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeDispatcher;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.contacts.ContactsGroupActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.summer.SpringBoardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * The JS bridge of a web app: the work tab's "Expenses" page calls the app's functions (no script
 * engine on the host: the test hands JsBridgeDispatcher the call that the page's script makes) and
 * reads what its callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private AppSession session;
    private WebBrowserActivity web;
    private WebBrowserFragment page;
    /** What the page's callbacks got, in order. */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // a fresh process's app tables, as AppHomepageTest opens the work tab
        AppDb.clearInstance();
        AppPluginDb.clearInstance();
        ReflectionHelpers.setStaticField(ImAppManager.class, "instance", null);
        session = new AppSession().login("13800000001", "secret01");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("app");
        AppSession.waitForApps(main, "Expenses");
        View cell = find(main.getWindow().getDecorView(), "Expenses");
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        web = Robolectric.buildActivity(WebBrowserActivity.class, AppSession.waitForStart(main, WebBrowserActivity.class)).setup().get();
        page = (WebBrowserFragment) web.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        SummerAppManager.getInstance().logout();
        session.stop();
    }

    /** The page calls a bridge function with its parameters. */
    private void call(String function, JSONObject parameters) throws Exception {
        JsBridgeDispatcher.getInstance().dispatch(function, page,
                new JSONObject().put("function", function).put("parameters", parameters), data -> answers.add(String.valueOf(data)));
    }

    /** The page's next answer, once it has come. */
    private String answer() {
        AppSession.waitFor(() -> !answers.isEmpty());
        assertTrue("the page got no answer", !answers.isEmpty());
        return answers.remove(0);
    }

    /** The screen that the page opened for a result, started as the system does. */
    private <T extends Activity> T opened(ShadowActivity.IntentForResult request, Class<T> screen) {
        assertNotNull("no screen opened", request);
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** The picked result goes back to the page's screen, which hands it to the bridge. */
    private void pickedFrom(ShadowActivity.IntentForResult request, Activity picker) {
        shadowOf(web).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void selectGroupListsTheUsersTeamsAndHandsThePickedOneToThePage() throws Exception {
        call("selectGroup", new JSONObject());
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        ContactsGroupActivity groups = opened(request, ContactsGroupActivity.class);
        tapRow(groups, "Launch team");
        pickedFrom(request, groups);
        JSONObject picked = new JSONObject(answer()).getJSONArray("data").getJSONObject(0);
        assertEquals("6001", picked.getString("gid"));
        assertEquals("Launch team", picked.getString("group_name"));
    }

    @Test
    public void selectContactsHandsThePickedColleagueWithHisThirdIdToThePage() throws Exception {
        call("selectContacts", new JSONObject().put("type", 1).put("multi", "1"));
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        ContactsSelectActivity picker = opened(request, ContactsSelectActivity.class);
        tapRow(picker, "Wang Fang");
        picker.findViewById(R.id.select_ok).performClick();
        pickedFrom(request, picker);
        JSONObject picked = new JSONObject(answer()).getJSONArray("data").getJSONObject(0);
        assertEquals("Wang Fang", picked.getString("name"));
        assertEquals("HL002", picked.getString("thirdId"));
    }

    @Test
    public void selectDepartmentForVerifyHandsThePickedDepartmentToThePage() throws Exception {
        call("selectDepartmentForVerify", new JSONObject().put("multi", "0"));
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        ContactsSelectActivity picker = opened(request, ContactsSelectActivity.class);
        // the department row's select button
        AppSession.waitFor(() -> find(picker.getWindow().getDecorView(), "Management") != null);
        View row = find(picker.getWindow().getDecorView(), "Management");
        while (row.findViewById(R.id.select_btn_1) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.select_btn_1).performClick();
        picker.findViewById(R.id.select_ok).performClick();
        pickedFrom(request, picker);
        String answer = answer();
        JSONObject picked = new JSONObject(answer).getJSONArray("data").getJSONObject(0);
        assertEquals(answer, 3001, picked.getInt("id"));
        assertEquals("Management", picked.getString("name"));
    }

    @Test
    public void openPushFlowOpensTheTitledLiveSettings() throws Exception {
        call("openPushFlow", new JSONObject());
        Intent settings = AppSession.waitForStart(web, com.live.LiveSettingActivity.class);
        assertNotNull("no live settings opened", settings);
        Activity live = Robolectric.buildActivity(com.live.LiveSettingActivity.class, settings).setup().get();
        assertEquals("直播设置", ((NavBar) live.findViewById(R.id.nav_bar)).getTitle());
    }

    @Test
    public void configNavBarShowsItsItemsWhenTheirColourCannotBeRead() throws Exception {
        call("configNavBar", new JSONObject()
                .put("leftItems", new JSONArray().put(new JSONObject().put("titleColor", "dark blue"))
                        .put(new JSONObject().put("title", "Close").put("titleColor", "dark blue")))
                .put("centerItems", new JSONArray().put(new JSONObject().put("title", "Trips").put("titleColor", "dark blue")))
                .put("rightItems", new JSONArray().put(new JSONObject().put("title", "Save").put("titleColor", "dark blue"))));
        assertEquals("Trips", page.getNavBar().getTitle());
        assertNotNull("no Save on the nav bar", find(page.getNavBar(), "Save"));
    }

    @Test
    public void sendMessageOpensTheDiscussionOfThePagesObject() throws Exception {
        call("sendMessage", new JSONObject().put("from_type", "expense").put("from_id", "3107"));
        Intent chat = AppSession.waitForStart(web, ChatActivity.class);
        assertNotNull("no chat opened", chat);
        assertEquals("dgroup_expense_3107", chat.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_ID));
        assertEquals("groupchat", chat.getStringExtra(ChatActivity.EXTRA_CHAT_GROUP_TYPE));
    }

    @Test
    public void shareToAChatHandsThePagesPictureToTheShareScreen() throws Exception {
        String picture = session.server.getBaseUrl() + "/files/receipt.png";
        call("share", new JSONObject().put("title", "Taxi receipt").put("content", "March, 46.00").put("url", "https://expenses.example/r/3107")
                .put("image_url", picture).put("share_type", "6"));
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), request.intent.getComponent().getClassName());
        YYAppBusinessEntity card = (YYAppBusinessEntity) request.intent.getSerializableExtra(ShareActivity.WEB_PUBACCOUNT_MARK);
        assertEquals("Taxi receipt", card.getTitle());
        assertEquals(picture, card.getIcon());
    }

    @Test
    public void viewOrDeleteImageHandsThePageThePicturesLeftAfterADelete() throws Exception {
        String base = session.server.getBaseUrl() + "/files/";
        call("viewOrDeleteImage", new JSONObject().put("index", 1).put("isDelete", 1).put("files", new JSONArray()
                .put(new JSONObject().put("path", base + "taxi.png")).put(new JSONObject().put("path", base + "hotel.png"))));
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        ImageBrowserActivity browser = opened(request, ImageBrowserActivity.class);
        assertEquals("2/2", ((NavBar) browser.findViewById(R.id.nav_bar)).getTitle());
        // the bar's delete button, then the sheet's 删除: the shown picture goes
        View delete = browser.findViewById(R.id.nav_right_bt);
        assertTrue(delete.isShown());
        delete.performClick();
        Thread.sleep(1000);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        assertEquals("1/1", ((NavBar) browser.findViewById(R.id.nav_bar)).getTitle());
        browser.onBackPressed();
        pickedFrom(request, browser);
        JSONArray left = new JSONObject(answer()).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(base + "taxi.png", left.getJSONObject(0).getString("path"));
    }

    @Test
    public void chooseDocFilesHandsThePageTheLibraryFilePicked() throws Exception {
        call("chooseDocFiles", new JSONObject());
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        ChooseFileActivity picker = opened(request, ChooseFileActivity.class);
        // the company's documents: a folder, then the file in it is checked
        tapRow(picker, "Policies");
        tapRow(picker, "Travel policy.txt");
        picker.findViewById(R.id.btn_save).performClick();
        pickedFrom(request, picker);
        String answer = answer();
        assertEquals(answer, "Travel policy", new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("filename"));
    }

    @Test
    public void permissionVerifyGrantsTheListedFunctionsToTheCompanysApp() throws Exception {
        JSONObject check = new JSONObject().put("corpId", "1001").put("agentId", 3001).put("nonceStr", "n7Kq2")
                .put("timeStamp", 1700003600L).put("jssdkSignature", "c0ffee").put("jsApiList", new JSONArray().put("selectContacts").put("share"));
        call("permissionVerify", check);
        assertEquals("0", new JSONObject(answer()).getString("error_code"));
        assertEquals(new HashSet<>(Arrays.asList("selectContacts", "share")),
                SharedPreferencesUtil.getSet(web, "jsapipermission"));

        // an app that the company's list does not hold gets none of them
        call("permissionVerify", check.put("agentId", 4711).put("jsApiList", new JSONArray().put("getThirdToken")));
        assertEquals("0", new JSONObject(answer()).getString("error_code"));
        assertEquals(new HashSet<>(Arrays.asList("selectContacts", "share")),
                SharedPreferencesUtil.getSet(web, "jsapipermission"));
    }

    @Test
    public void selectDateAnswersTheChosenMinuteToThePage() throws Exception {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(2026, Calendar.MARCH, 15, 9, 30);
        call("selectDate", new JSONObject().put("time", chosen.getTimeInMillis()).put("mode", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_time_ok).performClick();
        assertEquals(chosen.getTimeInMillis(), new JSONObject(answer()).getJSONObject("data").getLong("time"));
    }

    @Test
    public void authMeetingAnswersWithTheMeetingUserOfTheLogin() throws Exception {
        call("authMeeting", new JSONObject().put("loginAccount", "wang.fang@example.com").put("accountType", "3"));
        JSONObject meeting = new JSONObject(answer()).getJSONObject("data");
        assertEquals("2", meeting.getString("meetingId"));
        assertEquals("", meeting.getString("bHost"));
    }

    @Test
    public void openSummerAppInstallsTheLightAppAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the starts before the page's call
        }
        call("openSummerApp", new JSONObject().put("url", "upesn://summer?appid=9001&page=index.html&appname=Summer%20demo"));
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(SpringBoardActivity.class.getName(), board.getComponent().getClassName());
        Robolectric.buildActivity(SpringBoardActivity.class, board).setup();
        Intent[] opened = new Intent[1];
        AppSession.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no light app page", opened[0]);
        assertEquals(OpenSummerActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(new File(opened[0].getStringExtra("AndroidFilePath").substring("file:///".length()), "index.html").exists());
    }
}
