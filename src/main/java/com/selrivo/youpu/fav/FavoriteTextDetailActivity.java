/*
 * Shows one favorited text message. init reads the serialized favorite from the intent, then fills
 * the header (time, avatar, title) and the body (emoji images plus tappable phone numbers and
 * URLs). The top bar button calls showActionDialog, whose options share, copy or delete the
 * favorite; a successful delete posts a FavoriteUpdateEvent and closes the screen. Phone and URL
 * taps come back through the IMMessageUtil.onClickedListener callbacks and open chained list
 * dialogs or a web view. Text taps pass through a custom movement method that treats long presses
 * as plain touches.
 */
package com.selrivo.youpu.fav;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteOperationDialog;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.events.FavoriteUpdateEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.SystemTool;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTextDetailActivity extends SimpleTopbarActivity implements IMMessageUtil.onClickedListener {

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView timeView;
    protected TextView contentView;

    /**
     * Set once in init from the intent extra; bindHeader, bindContent and every dialog action read
     * it and assume it is non-null.
     */
    private YYFavoriteList.Favorite favorite;
    private AvatarManager avatarManager;

    /**
     * Kept as a field so the click listener built inside showActionDialog can dismiss the very
     * dialog it was passed to.
     */
    private FavoriteOperationDialog shareDialog;
    /**
     * Kept as a field for the same reason: the item listener dismisses it from inside its own
     * callback.
     */
    private Dialog phoneDialog;
    private Dialog contactDialog;

    /**
     * The favorite travels as a Serializable extra, and init reads it back with the same key. A
     * null or empty rosterName makes getTopbarTitle fall back to the generic collect string.
     */
    public static void start(Context context, YYFavoriteList.Favorite favorite, String rosterName) {
        Intent intent = new Intent(context, FavoriteTextDetailActivity.class);
        intent.putExtra("EXTRA_FAVORITE", favorite);
        intent.putExtra("EXTRA_TITLE", rosterName);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_favorite_text_detail);

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        contentView = (TextView) findViewById(R.id.content);

        // The views and avatarManager must exist before bindHeader and bindContent run, because
        // both write into them.
        avatarManager = new AvatarBuild(this).build();

        favorite = (YYFavoriteList.Favorite) getIntent().getSerializableExtra("EXTRA_FAVORITE");
        bindHeader();
        bindContent();
    }

    @Override
    protected Object getTopbarTitle() {
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        if (TextUtils.isEmpty(title))
            return getString(R.string.collect);
        else
            return title;
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        // The array has one entry, so the top bar gets one right-side button, built from
        // FavoriteDetailTopbarFunc.
        return new Class<?>[]{FavoriteDetailTopbarFunc.class};
    }

    private void bindContent() {
        // Emoji codes become image spans sized to 15sp converted to pixels. parsorContent then
        // makes phone numbers and URLs tappable, with this activity passed as the listener, so
        // taps land in onPhoneClick and onUrlClick.
        CharSequence span = EmojiUtil.convertNormalStringToSpannableString(this, favorite.getFavoriteExtra().getMessageContent().getMessage(), DensityUtils.sp2px(this, 15.0F));
        span = IMMessageUtil.parsorContent(span, "", "", "", "", 0, this);
        contentView.setText(span);
        // Clickable spans only receive taps with a movement method set. The custom one below
        // decides between a link click and a plain touch.
        contentView.setMovementMethod(linkMovementMethod);
    }

    private void bindHeader() {
        YYFavoriteExtra fatExtra = favorite.getFavoriteExtra();
        // created is multiplied by 1000 before formatting, so it is read as seconds; for example
        // 1500 becomes 1,500,000 ms. A value of 0 leaves the time blank.
        timeView.setText(favorite.getCreated() == 0 ? "" : TimeUtil.parseTimeSketchy(favorite.getCreated() * 1000));
        // An id of "0" means no user sender, and only then is the public-account branch tried. If
        // neither branch matches, the icon and title keep their layout defaults.
        if (!favorite.getId().equals("0")) {
            avatarManager.loadAvatarOnRoute(favorite, AvatarType.user, iconView);
            titleView.setText(favorite.getName());
            iconView.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    // safeParseInt turns the string id into the int that startUserInfo takes.
                    RedirectHelper.startUserInfo(context, JUMPHelper.safeParseInt(favorite.getId()));
                }
            });
        } else if (fatExtra.getChatType().equals("pubaccountchat") && fatExtra.getPubAccount() != null) {
            avatarManager.loadAvatarOnRoute(fatExtra.getPubAccount(), AvatarType.pubaccount, iconView);
            titleView.setText(fatExtra.getPubAccount().getName());
        }
    }

    public void showActionDialog() {
        // A new dialog is built on each call and replaces the field. context is cast to Activity
        // further down, so it must be an activity.
        shareDialog = new FavoriteOperationDialog(context, favorite, new AntiFastClickListener() {

            @Override
            protected void onValidClick(View v) {
                switch (v.getId()) {

                    case R.id.dialog_cancel:
                        shareDialog.dismissDialog();
                        break;
                    case R.id.dialog_share:
                        shareFavorite(favorite);
                        shareDialog.dismissDialog();
                        break;
                    // Copy leaves the dialog open, unlike cancel, share and delete.
                    case R.id.dialog_copy:
                        IMHelper.copy(favorite.getFavoriteExtra().getMessageContent().getMessage(), context);
                        ToastUtil.showShort(context, context.getString(R.string.im_copy_clip_sucess));
                        break;
                    case R.id.dialog_fav:
                        // The delete request is asynchronous, and the dialog is dismissed right
                        // after it is sent. Only onSuccess is overridden here, so any other
                        // outcome goes to the base callback.
                        FavoriteManager.getInstance().deleteFavorite(JUMPHelper.safeParseInt(favorite.getFavoriteId()), JUMPHelper.safeParseInt(favorite.getObjId()), new YYIMSimpleCallBack<BaseRespBean>() {
                            @Override
                            public void onSuccess(BaseRespBean o) {
                                super.onSuccess(o);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FavoriteUpdateEvent event = new FavoriteUpdateEvent();
                                        // Subscribers receive type 1 together with this favorite's
                                        // id; then the activity closes.
                                        event.setType(1);
                                        event.setFavId(favorite.getFavoriteId());
                                        EventBus.getDefault().post(event);
                                        ToastUtil.showShort(context, context.getString(R.string.favorite_cancel_success));
                                        finish();
                                    }
                                });

                            }
                        });
                        shareDialog.dismissDialog();
                        break;

                }

            }

        });
        shareDialog.showDialog();
    }

    private void shareFavorite(YYFavoriteList.Favorite favorite) {
        // Feed favorites go through an ACTION_SEND share with a title, an optional image and a
        // feed deep link. Every other type forwards the stored message content with SHARE_MARK 9.
        if (JUMPHelper.safeParseInt(favorite.getFavType()) == FavoriteManager.FavType.feed.ordinal()) {
            Intent intentShare = new Intent();
            intentShare.setClass(context, ShareActivity.class);
            intentShare.setAction(Intent.ACTION_SEND);//action定为ACTION_SEND
            intentShare.setType("share");
            intentShare.putExtra(Intent.EXTRA_TEXT, favorite.getContent());
            BaseJob baseJob = favorite.getFavoriteExtra().getBaseJob();
            intentShare.putExtra("extra_from_name", "来自" + baseJob.getQzShortName());
            intentShare.putExtra(Intent.EXTRA_TITLE, String.format(context.getString(R.string.feed_content_view_share), favorite.getFavName()));
            // Only the first image is attached, and only when the files object and the image list
            // exist and the list is non-empty.
            if (baseJob.getFiles() != null && baseJob.getFiles().getImage() != null && baseJob.getFiles().getImage().size() > 0) {
                intentShare.putExtra("EXTRA_IMG", baseJob.getFiles().getImage().get(0).getFilepath());
            }
            // The deep link and extra_from_id both come from the object id, so ShareActivity can
            // point back to the feed.
            intentShare.putExtra("EXTRA_URL", "esn://upesn.com/feedDetail?id=" + favorite.getObjId());
            intentShare.putExtra("extra_from_id", favorite.getObjId());
            context.startActivity(intentShare);
        } else {
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("SHARE_MARK", 9);
            intent.putExtra("MESSAGE_CONTENT_MARK", favorite.getFavoriteExtra().getMessageContent());
            context.startActivity(intent);
        }
    }

    // A press held longer than 300 ms is handled as a plain touch instead of a link click
    LinkMovementMethod linkMovementMethod = new LinkMovementMethod() {
        // These two timestamps span one press. The listener object is shared by the whole view, so
        // each new ACTION_DOWN overwrites the previous press.
        private long downTime = 0;
        private long upTime = 0;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();

                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    Long timeGap = Long.valueOf(upTime - downTime);
                    // Example: down at 1000 ms and up at 1450 ms gives 450, which is over 300, so
                    // only Touch handles the event and no link fires. Up at 1200 gives 200, so the
                    // link click goes ahead.
                    if (timeGap > 300) {
                        return Touch.onTouchEvent(widget, buffer, event);
                    }
                    break;
            }
            // Down events and short ups also reach the parent, which needs the down to pair with
            // the later up for a click.
            return super.onTouchEvent(widget, buffer, event);
        }
    };

    @Override
    public void onPhoneClick(View view, String string) {
        // Called from the spans set up in bindContent when a phone number is tapped.
        showPhoneDialog(string);
    }

    @Override
    public void onUrlClick(View view, String url, String title, String imageUrl, String digest, String siteName) {
        // Only the source URL is carried; title, cover and digest are set to empty strings.
        YYMessagePubContent pubContent = new YYMessagePubContent();
        pubContent.setTitle("");
        pubContent.setCoverThumbId("");
        pubContent.setContentSourceUrl(url);
        pubContent.setDigest("");
        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openPubAccountWebView(this, "", url, pubContent);
    }

    private void showPhoneDialog(final String phone) {

        // Later actions are chosen by comparing the tapped item's label text, not its position, so
        // each label must stay distinct.
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.im_chat_text_phone_call));
        items.add(getString(R.string.im_chat_text_phone_copy));
        items.add(getString(R.string.im_chat_text_phone_add));

        phoneDialog = DialogUtil.getListDialog(this, items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Dismissed first in every case, including when no label matches.
                phoneDialog.dismiss();
                if (items.get(arg2).equals(getString(R.string.im_chat_text_phone_call))) {
                    SystemTool.call(FavoriteTextDetailActivity.this, phone);
                } else if (items.get(arg2).equals(getString(R.string.im_chat_text_phone_copy))) {
                    IMHelper.copy(phone, FavoriteTextDetailActivity.this);
                    ToastUtil.showShort(FavoriteTextDetailActivity.this, getString(R.string.im_copy_clip_sucess));
                } else if (items.get(arg2).equals(getString(R.string.im_chat_text_phone_add))) {
                    showContactDialog(phone);
                }

            }
        });
        if (!phoneDialog.isShowing()) {
            phoneDialog.show();
        }

    }

    /**
     * Reached from the third phone option. It offers adding the number as a new contact or adding
     * it to an existing one.
     */
    private void showContactDialog(final String phone) {

        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.im_chat_add_new_contract));
        items.add(getString(R.string.im_chat_edit_old_contract));
        contactDialog = DialogUtil.getListDialog(this, items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Dismissed before either system contact screen opens, so no dialog is left
                // behind.
                contactDialog.dismiss();
                if (items.get(arg2).equals(getString(R.string.im_chat_add_new_contract))) {
                    SystemTool.addToPhoneRoster(FavoriteTextDetailActivity.this, phone);
                } else if (items.get(arg2).equals(getString(R.string.im_chat_edit_old_contract))) {
                    SystemTool.editContract(FavoriteTextDetailActivity.this, phone);
                }
            }
        });
        if (!contactDialog.isShowing()) {
            contactDialog.show();
        }

    }
}
