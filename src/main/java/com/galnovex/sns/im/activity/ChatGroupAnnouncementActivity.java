/*
 * Shows a chat group announcement whose content, creator, time and owner flag arrive as intent
 * extras, and keeps it current while the page is open. init copies the extras into
 * announcementEntity, and resetView renders that entity. A receiver for chat-group change
 * broadcasts reloads the group on a pool thread, then on the UI thread either refreshes the entity
 * and view or closes the page once the announcement is empty. Owners get an extra topbar function,
 * and openEditPage passes the current entity to ChatGroupAnnouncementEditActivity; this page
 * closes when the editor returns RESULT_OK.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.ui.component.topbar.AnnouncementRightFunc;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

public class ChatGroupAnnouncementActivity extends SimpleTopbarActivity {
    /**
     * Extra keys shared with ChatGroupAnnouncementEditActivity, which reads the title, group id
     * and content under the same names.
     */
    public static final String EXTRA_CREATOR = "EXTRA_CREATOR";
    public static final String EXTRA_ADMIN = "EXTRA_ADMIN";
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_CREATE_TS = "EXTRA_CREATE_TS";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CHATGROUP_ID = "EXTRA_CHATGROUP_ID";
    
    private static final int OPEN_EDIT_PAGE = 1;

    private View canOptTip;
    private ImageView avatar;
    private TextView name;
    private TextView createTs;
    private TextView content;
    private TextView permissonTip;
    /**
     * Created in the constructor so it exists before init registers it.
     */
    private AnnouncemntRecever recever;
    /**
     * Announcement currently on screen. It starts from the extras and is overwritten by broadcast
     * updates, so openEditPage sends the latest values rather than the launch extras; it is
     * non-null only after init has run.
     */
    private AnnouncementEntity announcementEntity;

    public ChatGroupAnnouncementActivity() {
        recever = new AnnouncemntRecever();
    }

    public static void start(Context ctx, String chatGroupId, String creator, long createTs, String content,
            String topbarTitle, boolean isAdmin) {
        Intent intent = new Intent(ctx, ChatGroupAnnouncementActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CREATE_TS, createTs);
        intent.putExtra(EXTRA_CREATOR, creator);
        // isAdmin is stored under EXTRA_ADMIN and read back later by isOwer.
        intent.putExtra(EXTRA_ADMIN, isAdmin);
        intent.putExtra(EXTRA_TITLE, topbarTitle);
        intent.putExtra(EXTRA_CHATGROUP_ID, chatGroupId);
        ctx.startActivity(intent);

    }

    public void openEditPage() {

        Intent intent = new Intent(context, ChatGroupAnnouncementEditActivity.class);
        intent.putExtra(EXTRA_CONTENT, announcementEntity.getContent());
        intent.putExtra(EXTRA_CREATE_TS, announcementEntity.getTs());
        intent.putExtra(EXTRA_CREATOR, announcementEntity.getCreator());
        // The owner flag is forwarded unchanged from this page's own extras.
        intent.putExtra(EXTRA_ADMIN, isOwer());
        intent.putExtra(EXTRA_TITLE, getTopbarTitle().toString());
        intent.putExtra(EXTRA_CHATGROUP_ID, getIntent().getStringExtra(EXTRA_CHATGROUP_ID));
        startActivityForResult(intent, OPEN_EDIT_PAGE);

    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        Class<?>[] classes = { AnnouncementRightFunc.class };
        // Only owners get AnnouncementRightFunc; everyone else falls back to the base class
        // functions.
        return isOwer() ? classes : super.getTopbarRightFuncArray();
    }

    @Override
    protected Object getTopbarTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatgroup_announcement);

        avatar = (ImageView) findViewById(R.id.user_avatar);
        name = (TextView) findViewById(R.id.user_name);
        createTs = (TextView) findViewById(R.id.announcement_ts);
        canOptTip = findViewById(R.id.announcement_not_owner_tip);
        content = (TextView) findViewById(R.id.announcement_content);
        permissonTip = (TextView) findViewById(R.id.permission_tip);

        registerReceiver(recever, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));

        announcementEntity = new AnnouncementEntity();
        announcementEntity.setContent(getContent());
        announcementEntity.setCreator(getCreator());
        announcementEntity.setTs(getCreateTs());

        resetView();

    }

    private void resetView() {

        // The creator block is skipped when no creator is set. When the user lookup returns null,
        // the avatar load still runs, but name and time keep their previous text.
        if (!TextUtils.isEmpty(announcementEntity.getCreator())) {
            YYUser imUser = YYIMChatManager.getInstance().queryUser(announcementEntity.getCreator());
            AvatarBuild avatarBuild = new AvatarBuild(this);
            avatarBuild.setAvatarRadius((int) getResources().getDimension(R.dimen.announce_avatar_size));
            avatarBuild.build().loadAvatarOnRoute(imUser, AvatarType.user, avatar);
            if (imUser != null) {
                name.setText(imUser.getName());
                createTs.setText(TimeUtil.parseTimeFully(announcementEntity.getTs()));
            }
        }

        // Non-owners see a tip whose wording depends on the title: a title equal to the team
        // announcement string selects the team wording.
        if (!isOwer()) {
            if(getIntent().getStringExtra(EXTRA_TITLE).equals(getResources().getString(R.string.im_team_announcement)))
            	permissonTip.setText(R.string.announcement_not_team_owner_tip);
            else
            	permissonTip.setText(R.string.announcement_not_owner_tip);
            canOptTip.setVisibility(View.VISIBLE);
        } else {
            canOptTip.setVisibility(View.GONE);
        }

        // Empty content leaves the previous text in place; the receiver closes the page in that
        // case instead of calling here.
        if (!TextUtils.isEmpty(announcementEntity.getContent())) {
            content.setText(announcementEntity.getContent());
        }

    }

    public class AnnouncemntRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The group lookup runs on a pool thread, and only the view update goes back to the UI
            // thread.
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null group changes nothing, and a group whose announcement is now
                            // empty closes the page.
                            if (chatGroup != null) {
                                if (TextUtils.isEmpty(chatGroup.getAnnouncement())) {
                                    finish();
                                } else {
                                    announcementEntity.setContent(chatGroup.getAnnouncement());
                                    announcementEntity.setTs(chatGroup.getAnnouncementCreateTs());
                                    announcementEntity.setCreator(chatGroup.getAnnouncementCreator());
                                    resetView();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public String getCreator() {
        return getIntent().getStringExtra(EXTRA_CREATOR);
    }

    public long getCreateTs() {
        // Defaults to 0 when the extra is absent.
        return getIntent().getLongExtra(EXTRA_CREATE_TS, 0);
    }

    public boolean isOwer() {
        // Defaults to false, so a missing flag counts as a non-owner.
        return getIntent().getBooleanExtra(EXTRA_ADMIN, false);
    }

    public String getContent() {
        return getIntent().getStringExtra(EXTRA_CONTENT);
    }

    public String getChatGroupId() {
        return getIntent().getStringExtra(EXTRA_CHATGROUP_ID);
    }

    @Override
    protected void onDestroy() {
        // init, which registers the receiver and sets the entity, does not run when the login is
        // no longer valid.
        if (announcementEntity != null) {
            unregisterReceiver(recever);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor sets RESULT_OK after a successful send, and this page then closes too.
        if (requestCode == OPEN_EDIT_PAGE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
