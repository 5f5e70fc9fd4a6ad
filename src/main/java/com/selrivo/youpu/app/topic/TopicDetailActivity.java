/*
 * Shows one topic by hosting a TopicDetailFragment, built from Intent extras that one of three
 * static launchers sets. The navbar title comes from topic_name, and the whole extras bundle
 * becomes the fragment's arguments. The activity registers with EventBus in init and unregisters
 * in onDestroy, so a DeleteEvent received in that time closes it. On back press, the fragment's
 * result intent goes back to the caller.
 */
package com.selrivo.youpu.app.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.events.DeleteEvent;
import com.galnovex.chaoke.base.esn.view.NavBar;

import de.greenrobot.event.EventBus;

public class TopicDetailActivity extends MFragmentActivity2 implements INavBar {
    private NavBar navBar;
    /**
     * Kept so onBackPressed can return the fragment's result intent.
     */
    private TopicDetailFragment detailFragment;

    /**
     * 进入话题详情页
     *
     * @param context   上下文
     * @param topicId   话题Id
     * @param topicName 话题名称
     * @param isSubject 话题是否被主体订阅
     */
    public static void startTopicDetail(Context context, int topicId, String topicName, boolean isSubject) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        // The id is stored as a String (42 becomes "42"), so readers must fetch topic_id with
        // getString. All three launchers set show_header to true.
        bundle.putString("topic_id", topicId + "");
        bundle.putString("topic_name", topicName);
        bundle.putBoolean("show_header", true);
        bundle.putBoolean("is_subject", isSubject);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 进入话题详情页，有返回值
     *
     * @param context     上下文
     * @param topicId     话题Id
     * @param topicName   话题名称
     * @param isSubject   话题是否被主体订阅
     * @param requestCode 请求码
     */
    public static void startTopicDetailForResult(Context context, int topicId, String topicName, boolean isSubject, int requestCode) {
        // context must be an Activity, or the cast below throws ClassCastException. The result
        // then goes to that activity's onActivityResult with requestCode.
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId + "");
        bundle.putString("topic_name", topicName);
        bundle.putBoolean("show_header", true);
        bundle.putBoolean("is_subject", isSubject);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 进入话题详情页，有返回值
     *
     * @param context     上下文
     * @param topicId     话题Id
     * @param topicName   话题名称
     * @param isSubject   话题是否被主体订阅
     * @param from        入口来源
     * @param requestCode 请求码
     */
    public static void startTopicDetailForResultFrom(Context context, int topicId, String topicName, boolean isSubject, int from, int requestCode) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId + "");
        bundle.putString("topic_name", topicName);
        bundle.putBoolean("show_header", true);
        bundle.putBoolean("is_subject", isSubject);
        // Only this launcher puts "from"; the others leave it out, so the delete handler falls
        // back to its default of 2.
        bundle.putInt("from", from);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic_detail);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        String topicName = getIntent().getExtras().getString("topic_name");
        if (!TextUtils.isEmpty(topicName)) {
            navBar.setTitle(topicName);
        }
        FragmentManager fm = getSupportFragmentManager();
        detailFragment = new TopicDetailFragment();

        // The fragment gets the whole bundle: topic_id, topic_name, show_header, is_subject and,
        // when present, from.
        detailFragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, detailFragment);
        ft.commit();

        EventBus.getDefault().register(this);
    }

    /**
     * @see com.galnovex.chaoke.base.esn.INavBar#updateNavTitle(java.lang.String)
     */
    @Override
    public void updateNavTitle(String title) {

    }

    /**
     * 删除话题
     */
    public void onEventMainThread(DeleteEvent deleteEvent) {
        // A missing "from" counts as 2, so a screen opened with startTopicDetailForResult returns
        // result code 2. Any other value finishes without setting a result here.
        if (getIntent().getExtras().getInt("from", 2) == 2) {
            setResult(2);
        }
        finish();
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // The fragment's intent is used only while the fragment is attached; otherwise an empty
        // intent still goes back with RESULT_OK. It is set before super, which finishes the
        // activity.
        setResult(RESULT_OK, detailFragment != null && detailFragment.isAdded() ? detailFragment.getResultIntent() : resultIntent);
        super.onBackPressed();
    }
}
