/*
 * Holds the views of one chat message row so a recycled row does not repeat view lookups. The view
 * constructor looks up the parts common to all rows; initRightView adds the delivery-state, resend
 * and loading views, and initProgressView adds only the loading bar. The no-argument constructor
 * leaves every view null. canShare is written by BaseMessageRow.setCanShare.
 */
package com.galnovex.sns.im.adapter.chat;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * ViewHolder 基类
 *
 */
public class BaseRowViewHolder {
    TextView textDate;
    public ImageView imagePhoto;
    public  ImageView imagePhotoMask;
    TextView textUsername;
    TextView specialMark;
    public FrameLayout viewFrame;
    View nameProcessMark;
    CheckBox checkBox;
    View checkContainer;
    View nameMark;

    TextView textDelivered;
    ImageView imageResend;
    ProgressBar progressLoading;
    View deliveredMark;

    /**
     * Kept in sync with the row's own canShare through BaseMessageRow.setCanShare; false until
     * then.
     */
    public  boolean canShare=false;//是否可以分享转发批量

    /**
     * Looks up views common to every row; any view the layout lacks stays null.
     */
    public BaseRowViewHolder(View view) {

        this.textDate = (TextView) view.findViewById(R.id.chat_item_date);
        this.imagePhoto = (ImageView) view.findViewById(R.id.chat_item_photo);
        this.textUsername = (TextView) view.findViewById(R.id.chat_item_username);
        this.viewFrame = (FrameLayout) view.findViewById(R.id.chat_item_frame);
        this.nameProcessMark = view.findViewById(R.id.name_process_mark);
        this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        this.checkContainer = (View) view.findViewById(R.id.checkbox_container);
        this.nameMark = (View) view.findViewById(R.id.avatar_margin_top);
        this.specialMark=(TextView) view.findViewById(R.id.special_mark);
        this.imagePhotoMask=(ImageView)view.findViewById(R.id.chat_item_photo_mask);
    }


    /**
     * Leaves every view reference null.
     */
    public BaseRowViewHolder() {

    }


    /**
     * Looks up the delivery text, resend icon, loading bar and delivered mark under the given
     * root.
     */
    public void initRightView(View viewRoot) {
        this.textDelivered = (TextView) viewRoot
                .findViewById(R.id.chat_item_delivered);
        this.imageResend = (ImageView) viewRoot
                .findViewById(R.id.chat_item_resend);
        this.progressLoading = (ProgressBar) viewRoot
                .findViewById(R.id.chat_item_loading);
        this.deliveredMark = viewRoot
                .findViewById(R.id.chat_item_delivered_mark);
    }


    /**
     * Sets only the loading bar; the other delivery-state views keep their current values.
     */
    public void initProgressView(View viewRoot) {
        this.progressLoading = (ProgressBar) viewRoot
                .findViewById(R.id.chat_item_loading);
    }
}
