package com.galnovex.sns.im.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;

/**
 * The IM's dialogs: the common ones through the inherited Builder, and the forward/share confirm
 * dialog through ShareDialogBuild, which shows the target, what is sent (text, image or video
 * cover) and a remark box, and hands the remark to the send listener.
 */
public class CustomDialog extends com.galnovex.chaoke.base.esn.view.CustomDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public interface OnCustomDialogClickListener {
        void onClick(DialogInterface dialog, int which, String remark);
    }

    public static class ShareDialogBuild {
        private final Context context;
        private CharSequence content;
        private String imageUrl;
        private String videoUrl;
        private IUser user;
        private boolean showTip = true;
        private OnCustomDialogClickListener positiveListener;

        public ShareDialogBuild(Context context) {
            this.context = context;
        }

        public ShareDialogBuild setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public ShareDialogBuild setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareDialogBuild setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public ShareDialogBuild setUser(IUser user) {
            this.user = user;
            return this;
        }

        /**
         * Whether the "send to" line above the target shows.
         */
        public ShareDialogBuild setShowTip(boolean showTip) {
            this.showTip = showTip;
            return this;
        }

        public ShareDialogBuild setPositiveButtonClickListener(OnCustomDialogClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Dialog createTextShare() {
            return create(false);
        }

        public Dialog createImageShare() {
            return create(true);
        }

        public Dialog createVideoShare() {
            return create(true);
        }

        private Dialog create(boolean withImage) {
            final CustomDialog dialog = new CustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.im_share_confirm_dialog, null);
            view.findViewById(R.id.share_dialog_tip).setVisibility(showTip ? View.VISIBLE : View.GONE);
            AvatarManager avatarManager = new AvatarBuild(context).build();
            if (user != null) {
                ((TextView) view.findViewById(R.id.share_dialog_name)).setText(user.getName());
                avatarManager.loadAvatarOnRoute(user, user instanceof IGroupUser ? AvatarType.muc : AvatarType.user,
                        (ImageView) view.findViewById(R.id.share_dialog_icon));
            }
            TextView contentView = (TextView) view.findViewById(R.id.share_dialog_content);
            ImageView imageView = (ImageView) view.findViewById(R.id.share_dialog_image);
            if (withImage && !TextUtils.isEmpty(imageUrl)) {
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(imageUrl), AvatarType.image, imageView);
            } else {
                imageView.setVisibility(View.GONE);
                contentView.setText(content);
            }
            view.findViewById(R.id.share_dialog_video_mark).setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
            final EditText remark = (EditText) view.findViewById(R.id.share_dialog_remark);
            view.findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.share_dialog_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE, remark.getText().toString());
                    }
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
