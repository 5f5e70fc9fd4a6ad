/*
 * Shows a public-account notification chat in a ChatFragment, with a grid that slides down to
 * filter the chat by app. The chat group id comes from the extra written by start. Picking a grid
 * item sets the title, marks that app in the adapter, hides the grid, and reopens the chat
 * fragment with an app type mapped through IMHelper.reverseAppType. The filter list is built on a
 * worker thread and swapped in on the UI thread; the built list holds only an "all notifications"
 * entry with an empty id. Message-add broadcasts for this group, and history updates, rebuild that
 * list while the activity lives.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChatFragment;
import com.galnovex.sns.im.adapter.AppFilterAdapter;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.ui.component.topbar.AppNotifyMiddleFunc;
import com.galnovex.sns.im.ui.component.topbar.ESNPubaccountNotifyRightBtn;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用通知类型聊天
 */
public class EsnAppPubaccountNotifyActivity extends SimpleTopbarActivity {

    /**
     * Intent key, used both by start and by getChatGroupId.
     */
    public static final String CAHT_GROUP_ID = "CAHT_GROUP_ID";
    private GridView appFilterGV;
    private View filterBg;
    private String title;
    /**
     * Created once, so the topbar always gets the same array instance.
     */
    private Class<?>[] rightFunc = new Class<?>[]{ESNPubaccountNotifyRightBtn.class};
    private TranslateAnimation enterAnimation, exitAnimation;
    /**
     * Grid positions index into this list directly in the click handler, so it must be the same
     * list the adapter shows. initSortDate replaces both together on the UI thread.
     */
    private List<App> sortList = new ArrayList<>();
    private BroadcastReceiver receiver = new TitleReceiver();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_pubaccount_notify);
        filterBg = findViewById(R.id.app_filter_bg);
        appFilterGV = (GridView) findViewById(R.id.app_filter_gridview);
        appFilterGV.setAdapter(new AppFilterAdapter(this, ""));
        appFilterGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App app = sortList.get(position);
                if (app == null) {
                    return;
                }
                title = app.getName();
                // title is set first, because getTitleName returns it in place of the default
                // text.
                refreshFuncView();
                AppFilterAdapter appFilterAdapter = (AppFilterAdapter) appFilterGV.getAdapter();
                appFilterAdapter.setAppType(app.getId());
                hiddenFilterView();
                // The "all" entry has an empty id, so the app type stays empty, the same as the
                // first showChatFragment(""). Any other id is parsed to an int with safeParseInt
                // and then mapped.
                String appType = "";
                if (!TextUtils.isEmpty(app.getId())) {
                    appType = IMHelper.reverseAppType(JUMPHelper.safeParseInt(app.getId()));
                }

                showChatFragment(appType);
            }
        });
        // The filter list is loaded and the receivers are registered before the unfiltered chat is
        // shown.
        initSortDate();
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_ADD));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.HISTORY_MESSAGE_UPDATE));
        showChatFragment("");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initSortDate() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The list is built off the UI thread and holds one entry: the "all notifications"
                // item with an empty id.
                final List<App> list = new ArrayList<>();
                App app = new App();
                app.setName(getString(R.string.im_all_notify));
                app.setId("");
                list.add(app);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the UI thread, so the click handler and the adapter always
                        // see the same list.
                        sortList = list;
                        ((AppFilterAdapter) appFilterGV.getAdapter()).setList(sortList);
                    }
                });
            }
        });
    }

    /**
     * 显示过滤框
     */
    public void showFilterView() {
        appFilterGV.startAnimation(getEnterAnimation());
        appFilterGV.setVisibility(View.VISIBLE);
        // Returning true consumes every touch on the dimmed background, so the chat underneath
        // gets no input while the grid is open. Only a finger lift refreshes the topbar and closes
        // the grid.
        filterBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    refreshFuncView();
                    hiddenFilterView();
                }
                return true;
            }
        });
        filterBg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏过滤框
     */
    public void hiddenFilterView() {
        appFilterGV.startAnimation(getExitAnimation());
        appFilterGV.setVisibility(View.GONE);
        filterBg.setVisibility(View.GONE);
    }

    /**
     * Built lazily and reused. It moves the grid from one full own-height above its place (-1.0 on
     * Y) down to its place over 300 ms; the exit animation runs the reverse path.
     */
    private TranslateAnimation getEnterAnimation() {
        if (enterAnimation == null) {
            enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            enterAnimation.setDuration(300);
        }
        return enterAnimation;
    }

    private TranslateAnimation getExitAnimation() {
        if (exitAnimation == null) {
            exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            exitAnimation.setDuration(300);
        }
        return exitAnimation;
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return rightFunc;
    }

    @Override
    protected Class<?> getTopbarMiddleFunc() {
        return AppNotifyMiddleFunc.class;
    }

    public static void start(Context context, String chatGroupId) {
        Intent intent = new Intent(context, EsnAppPubaccountNotifyActivity.class);
        intent.putExtra(CAHT_GROUP_ID, chatGroupId);
        context.startActivity(intent);
    }

    // 已有聊天界面时更新参数,否则新建
    private void showChatFragment(String appType) {
        // The fragment is looked up by ChatFragment's simple class name. When found, it gets fresh
        // arguments and is attached; otherwise a new fragment replaces the container's content. In
        // both cases the group id, the fixed "pubaccountchat" type and the chosen app type are
        // passed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        Bundle mExtras = new Bundle();
        mExtras.putString("EXTRA_CHAT_GROUP_ID", getChatGroupId());
        mExtras.putString("EXTRA_CHAT_GROUP_TYPE", "pubaccountchat");
        mExtras.putString("EXTRA_INIT_MESSAGE_APPTYPE", appType);
        if (f != null) {
            f.setArguments(mExtras);
            ft.attach(f);
        } else {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(mExtras);
            ft.replace(R.id.container, chatFragment);
        }
        ft.commit();
    }

    public String getTitleName() {
        // A null or empty title, which is the state before any filter is picked, shows the "all
        // notifications" text.
        if (TextUtils.isEmpty(title)) {
            return getString(R.string.im_all_notify);
        }
        return title;
    }

    public String getChatGroupId() {
        return getIntent().getStringExtra(CAHT_GROUP_ID);
    }

    private class TitleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // && binds tighter than ||. The list is rebuilt either for MESSAGE_ADD carrying a
            // serializable extra keyed by this chat group id, or for any HISTORY_MESSAGE_UPDATE.
            if (YYIMDBNotifier.MESSAGE_ADD.equals(intent.getAction()) && intent.getSerializableExtra(getChatGroupId()) != null
                    || YYIMDBNotifier.HISTORY_MESSAGE_UPDATE.equals(intent.getAction())) {
                initSortDate();
            }
        }
    }

}
