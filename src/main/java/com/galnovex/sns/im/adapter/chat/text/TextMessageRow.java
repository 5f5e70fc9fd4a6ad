/*
 * Shared binding for left and right text rows in the chat list. bindView reads the holder cached
 * by a subclass's getView, picks the avatar slot, builds an optional quoted-reply block and
 * prefix, and passes the text to IMMessageUtil.parsorContent with this row as click target, so
 * phone and URL taps come back through onPhoneClick and onUrlClick. It also wires tap, long-press,
 * double-tap and timed link touches, and shows a tip bar for recent sent messages that carry an
 * intelligent result. mYyMessage and mTextContent keep the last bound message and the last touched
 * text for canReply and the double-tap preview.
 */
package com.galnovex.sns.im.adapter.chat.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.TextPreviewActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.intelligent.YYIntelligentContent;
import com.galnovex.sns.im.entity.message.YYIntelligentResultEntity;
import com.galnovex.sns.im.entity.message.YYMessageExtend;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.SystemTool;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息基类
 */
public abstract class TextMessageRow extends BaseMessageRow implements IMMessageUtil.onClickedListener{
    /**
     * Overwritten on every bindView, so on a recycled row it describes whichever message this row
     * object last bound.
     */
    protected YYMessage mYyMessage;
    /**
     * Filled on each touch of the message view, minus any reply prefix; the double-tap handler
     * opens it in the preview.
     */
    private String mTextContent;
    /**
     * Times each press so that a long press does not also click a link. A release more than 300 ms
     * after the press goes to Touch.onTouchEvent, which scrolls but clicks no link span. For
     * example, down at 1000 ms and up at 1450 ms gives 450 > 300, so the link is not opened.
     */
    LinkMovementMethod linkMovementMethod = new LinkMovementMethod() {
        // Timestamps of the last ACTION_DOWN and ACTION_UP. They are shared by every TextView that
        // uses this movement method.
        private long start = 0;
        private long end = 0;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    start = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    end = System.currentTimeMillis();
                    Long delta = end - start;
                    if(delta > 300){
                        //大于300ms是长按
                        return Touch.onTouchEvent(widget, buffer, event);
                    }
                    break;
                default:
                    break;
            }
            // DOWN, MOVE and quick UP events take the normal LinkMovementMethod path, which clicks
            // the link span under the finger on UP.
            return super.onTouchEvent(widget, buffer, event);
        }
    };

    public TextMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public boolean canCopy(){
        return true;
    }

    @Override
    public boolean canChangeToTask() {
        return true;
    }

    @Override
    public void onPhoneClick(View view, String phone) {
        // While the listener's isShowMoreOp is true, phone taps are ignored and no dialog opens.
        if (chatAdapterOpertionListener != null && chatAdapterOpertionListener.isShowMoreOp()) {
            return;
        }
        showPhoneOptDialog(phone);
    }

    @Override
    public void onUrlClick(View view, String linkUrl, String pubName, String title, String pubUrl, String pubid) {
        if (chatAdapterOpertionListener != null && chatAdapterOpertionListener.isShowMoreOp()) {
            return;
        }
        // The web view provider gets a pub content object holding only the URL; title, cover and
        // digest are empty.
        YYMessagePubContent yyMessagePubContent = new YYMessagePubContent();
        yyMessagePubContent.setTitle("");
        yyMessagePubContent.setCoverThumbId("");
        yyMessagePubContent.setContentSourceUrl(linkUrl);
        yyMessagePubContent.setDigest("");
        // Only the link fields reach the provider here; the pub content object is built just for
        // this call.
        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openPubAccountWebView(getContext(), "", linkUrl, pubName, title, pubUrl, pubid,yyMessagePubContent);
    }

    /**
     * Kept in fields so each item listener can dismiss its own dialog; every show call replaces
     * the previous dialog object.
     */
    private Dialog imageDialog;
    private Dialog contractDialog;

    private void showPhoneOptDialog(final String phone) {
        List<String> list  = new ArrayList<>();
        list.add(getContext().getString(R.string.im_chat_text_phone_call));
        list.add(getContext().getString(R.string.im_chat_text_phone_copy));
        list.add(getContext().getString(R.string.im_chat_text_phone_add));
        // The tapped entry is matched by its label text, not by position, and the dialog is
        // dismissed before the chosen action runs.
        imageDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	imageDialog.dismiss();
                if (list.get(position).equals(getContext().getString(
                        R.string.im_chat_text_phone_call))) {
                    SystemTool.call(getContext(), phone);
                } else if (list.get(position).equals(getContext().getString(R.string.im_chat_text_phone_copy))) {
                	IMHelper.copy(phone, getContext());
                    ToastUtil.showShort(getContext(),getContext().getString(R.string.im_copy_clip_sucess));
                } else if(list.get(position).equals(getContext().getString(R.string.im_chat_text_phone_add))){
                    // Adding a contact opens a second list dialog, which offers a new contact or
                    // editing an existing one.
                    showContratOpt(phone);
                }
            }
        });
       if (!imageDialog.isShowing()) {
    	   imageDialog.show();
        }
    }

    private void showContratOpt(final String phone) {
        List<String> list  = new ArrayList<>();
        list.add(getContext().getString(R.string.im_chat_add_new_contract));
        list.add(getContext().getString(R.string.im_chat_edit_old_contract));
        contractDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contractDialog.dismiss();
                if (list.get(position).equals(getContext().getString(
                        R.string.im_chat_add_new_contract))) {
                    SystemTool.addToPhoneRoster(getContext(), phone);
                } else if (list.get(position).equals(getContext().getString(R.string.im_chat_edit_old_contract))) {
                    SystemTool.editContract(getContext(), phone);
                }
            }
        });
        if (!contractDialog.isShowing()) {
            contractDialog.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public View bindView(View convertView, final YYMessage yyMessage) {
		mYyMessage = yyMessage;
		// The tag comes from the subclass's getView; a view whose tag is not a TextRowViewHolder
		// is returned unbound.
		Object baseViewHolder = convertView.getTag();
		if (baseViewHolder instanceof TextRowViewHolder) {
			TextRowViewHolder viewHolder = (TextRowViewHolder) baseViewHolder;
			setCanShare(true, viewHolder);
			//通知会话使用icon1显示头像，其他会话使用icon2
			if (yyMessage.getChatGroupId().equals("notify_app")) {
				viewHolder.icon1.setVisibility(View.VISIBLE);
				viewHolder.icon2.setVisibility(View.GONE);
				// imagePhoto and imagePhotoMask are reassigned on every bind, so code using the
				// base holder draws into the slot that is visible now.
				viewHolder.imagePhoto = viewHolder.icon1;
				viewHolder.icon1Mask.setVisibility(View.VISIBLE);
				viewHolder.icon2Mask.setVisibility(View.GONE);
				viewHolder.imagePhotoMask = viewHolder.icon1Mask;
			} else {
				viewHolder.icon1.setVisibility(View.GONE);
				viewHolder.icon2.setVisibility(View.VISIBLE);
				viewHolder.imagePhoto = viewHolder.icon2;
				viewHolder.icon1Mask.setVisibility(View.GONE);
				viewHolder.icon2Mask.setVisibility(View.VISIBLE);
				viewHolder.imagePhotoMask = viewHolder.icon2Mask;
			}
            // The font size sets the body text size and the emoji size. Quoted text uses 3 sp
            // less, so a 16 sp body gives 13 sp emoji in the quote.
            int fontSize = IMHelper.getFontSize(getContext());
            //回复
            boolean hasReplySpace = false;
            String prefixContent = "";
            YYMessageExtend yyMessageExtend = yyMessage.getChatContent().getExtendBean();
            // A reply block is built only when the quoted message is text; for any other type,
            // vReply is hidden.
            if(yyMessageExtend != null && yyMessageExtend.getReplyMessage() != null
                    && yyMessageExtend.getReplyMessage().getContentType() == YYMessage.CONTENT_TEXT){
                hasReplySpace = true;
                YYUser yyUser = YYIMChatManager.getInstance().queryUser(yyMessageExtend.getReplyMessage().getFrom());
                // A temporary YYMessage is filled with the quoted type and content, so the quoted
                // text can be read back through getChatContent().getMessage().
                YYMessage yyMessageReply = new YYMessage();
                yyMessageReply.setType(yyMessageExtend.getReplyMessage().getContentType());
                yyMessageReply.setMessage(yyMessageExtend.getReplyMessage().getContent());
                String replaceContent = "";
                if(yyMessageReply != null && yyMessageReply.getChatContent() != null && yyMessageReply.getChatContent().getMessage() != null){
                    replaceContent = yyMessageReply.getChatContent().getMessage();
                }
                // For example, a quoted sender named X with the text hi gives "X: hi"; with no
                // local user record, the result is just "hi".
                String content = String.format("%s%s", yyUser != null ? yyUser.getName() +": " : "", replaceContent);
                CharSequence replyMessage = EmojiUtil.convertNormalStringToSpannableString(getContext(), content, DensityUtils.sp2px(getContext(), fontSize-3));
                viewHolder.tvReply.setText(replyMessage);
                viewHolder.ivReplyNav.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {
                        if(chatAdapterOpertionListener != null){
                            // The tap hands over the quoted message from the extend captured at
                            // this bind.
                            chatAdapterOpertionListener.onNavReply(yyMessageExtend.getReplyMessage());
                        }
                    }
                });
                viewHolder.vReply.setVisibility(View.VISIBLE);
                // With a known sender, the body starts with the reply label, @, the name and ": ".
                // With no user record, no prefix is added even though the quote is shown.
                prefixContent = yyUser == null ? "":getContext().getString(R.string.reply) + "@" + yyUser.getName() + ": ";
            } else {
                viewHolder.vReply.setVisibility(View.GONE);
            }
            viewHolder.textMessage.setTextSize(fontSize);
			//解析内容
			if(yyMessage.getChat_type().equals("pubaccountchat")){
                // Public-account messages are shown as plain text, with no emoji conversion, no
                // link parsing and no prefix. The prefix is cleared so the touch listener strips
                // nothing.
                viewHolder.textMessage.setText(yyMessage.getChatContent().getMessage());
                prefixContent = "";
            } else {
                String groupId = yyMessage.getChatGroupId();
                // In a one-to-one chat the other party is the sender; otherwise the message's
                // opposite id is used.
                String oppoUserId = "chat".equals(yyMessage.getChat_type()) ? yyMessage.getFromId() : yyMessage.getOppoId();
                String chatType = yyMessage.getChat_type();
                // Prefix and body are converted as one string, so the prefix is part of the
                // displayed and parsed text.
                CharSequence message = EmojiUtil.convertNormalStringToSpannableString(getContext(), prefixContent + yyMessage.getChatContent().getMessage(), DensityUtils.sp2px(getContext(),fontSize));
                viewHolder.textMessage.setText(IMMessageUtil.parsorContent(message, groupId, oppoUserId, chatType, yyMessage.getPid(), yyMessage.getDirection(), this));
            }

            viewHolder.viewFrame.setTag(getNavTag(yyMessage.getPid()));
			viewHolder.textMessage.setVisibility(View.VISIBLE);

            //文字长按操作
            viewHolder.viewFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Both long-press listeners open the operations dialog only when
                    // onInterceptChildTouchEvent allows it. Their return value comes from
                    // isBlockTouchEvent, which decides whether the long press is consumed.
                    if (TextMessageRow.this.onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    return isBlockTouchEvent(yyMessage);
                }
            });
            //点击链接监听事件，长按走 bubbleContainer = false
            viewHolder.textMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap only reports to onInterceptChildTouchEvent; link taps are
                    // handled by the movement method.
                    TextMessageRow.this.onInterceptChildTouchEvent(yyMessage, true);
                }
            });
            viewHolder.textMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (TextMessageRow.this.onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    return isBlockTouchEvent(yyMessage);
                }
            });
            viewHolder.textMessage.setMovementMethod(linkMovementMethod);
            // Copied into a final local because the anonymous touch listener below captures it.
            final String finalPrefixContent = prefixContent;
            viewHolder.textMessage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView textView = (TextView) v;
                    // Captured on every touch event before the gesture detector runs, so a double
                    // tap previews the text shown right now.
                    mTextContent = textView.getText().toString();
                    //如果有引用回复，去除回复内容
                    if(!TextUtils.isEmpty(finalPrefixContent)){
                        if(mTextContent.startsWith(finalPrefixContent)){
                            // For example, the 9-character prefix "Reply@X: " and the text
                            // "Reply@X: hi" leave "hi".
                            mTextContent = StringUtils.substring(mTextContent, finalPrefixContent.length(), mTextContent.length());
                        }
                    }
                    // When the detector returns true, the TextView's own handling of that event
                    // (movement method, click, long click) is skipped.
                    return mGestureDetector.onTouchEvent(event);
                }
            });
            //意图
            String intelligentTip = null;
            if(viewHolder.llIntelligent != null){
                // Hidden first so a recycled view never keeps a tip from an earlier message.
                viewHolder.llIntelligent.setVisibility(View.GONE);
            }
            //只处理一小时内收到的消息
            if (yyMessage.getChatContent().getYyIntelligentContent() != null &&
                    viewHolder.llIntelligent != null && yyMessage.getDirection() == YYMessage.DIRECTION_SEND
                    && yyMessage.getDate() >= System.currentTimeMillis() - 3600000L) {
                // This is reached only for messages with direction 1 (DIRECTION_SEND) dated within the last
                // 3600000 ms, which is 60 × 60 × 1000, one hour.
                final String finalResult = yyMessage.getChatContent().getYyIntelligentContent().getIntelligentResult();
                // With an empty result, no tip bar is shown.
                if(!TextUtils.isEmpty(finalResult)){
                    // parseTip can return null or empty, for example when the JSON does not parse
                    // or a schedule entity has no text; then the default alert string is used.
                    intelligentTip = parseTip(yyMessage);
                    if(TextUtils.isEmpty(intelligentTip)){
                        intelligentTip = getContext().getString(R.string.im_schedule_alert);
                    }
                    viewHolder.intelligentTip.setText(intelligentTip);
                    // An unused result shows the confirm label and a tap handler. A used one hides
                    // the label and removes the handler left by an earlier bind.
                    if (!yyMessage.getChatContent().getYyIntelligentContent().isUsed()) {
                        viewHolder.tvConfirm.setVisibility(View.VISIBLE);
                        viewHolder.llIntelligent.setOnClickListener(new AntiFastClickListener() {
                            @Override
                            protected void onValidClick(View v) {
                                if (chatAdapterOpertionListener != null && chatAdapterOpertionListener.isShowMoreOp()) {
                                    return;
                                }
                                // Checked again at tap time, because the message can be marked
                                // used after this row was bound.
                                if (yyMessage.getChatContent().getYyIntelligentContent() != null && !yyMessage.getChatContent().getYyIntelligentContent().isUsed()) {
                                    // The store and the status update run on a pool thread;
                                    // nothing here changes the view.
                                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            String word = "";
                                            if (yyMessage.getChatContent().getYyIntelligentContent() != null) {
                                                word = yyMessage.getChatContent().getYyIntelligentContent().getIntelligentWord();
                                            }
                                            // The result is recorded before the message is marked
                                            // used, so a later bind hides the confirm label.
                                            IMHelper.addIntelligentMessage(yyMessage.getChatGroupId(), yyMessage.getChat_type(), word, finalResult, yyMessage.getChatContent());
                                            MessageHandler.getInstance().updateMessageUseStatus(yyMessage, true);
                                        }
                                    });
                                }
                            }
                        });
                    }else{
                        viewHolder.tvConfirm.setVisibility(View.GONE);
                        viewHolder.llIntelligent.setOnClickListener(null);
                    }
                    viewHolder.llIntelligent.setVisibility(View.VISIBLE);
                }
            }
            //回复时，重设回复区域宽度
            viewHolder.vReplyLine.setVisibility(View.GONE);
            if(hasReplySpace){
                // measure(0, 0) passes UNSPECIFIED specs, giving each view's natural width. The
                // line takes the wider value, so a 200 px quote and 320 px text give 320 px.
                viewHolder.vReply.measure(0, 0);
                viewHolder.textMessage.measure(0, 0);
                int width = Math.max(viewHolder.vReply.getMeasuredWidth(), viewHolder.textMessage.getMeasuredWidth());
                ViewGroup.LayoutParams layoutParams = viewHolder.vReplyLine.getLayoutParams();
                layoutParams.width = width;
                viewHolder.vReplyLine.setLayoutParams(layoutParams);
                viewHolder.vReplyLine.setVisibility(View.VISIBLE);
                viewHolder.ivReplyNav.measure(0, 0);

                ViewGroup.LayoutParams layoutParamsReply = viewHolder.tvReply.getLayoutParams();
                // The quote text leaves room for the navigation icon; a 320 px width and a 40 px
                // icon give tvReply 280 px.
                layoutParamsReply.width = width - viewHolder.ivReplyNav.getMeasuredWidth();
                viewHolder.tvReply.setLayoutParams(layoutParamsReply);
            }
        }
        return convertView;
    }

    /**
     * Returns the entity's text when the parsed entity is "schedule", and the default alert string
     * for any other parsed entity. Returns null when there is no content or result, or when
     * GsonUtils yields no object.
     */
    private String parseTip(YYMessage yyMessage){
        String intelligentTip = null;
        YYIntelligentContent yyIntelligentContent = yyMessage.getChatContent().getYyIntelligentContent();
        if(yyIntelligentContent != null){
            String result = yyIntelligentContent.getIntelligentResult();
            if(!TextUtils.isEmpty(result)){
                YYIntelligentResultEntity yyIntelligentResultEntity = GsonUtils.toObject(result, YYIntelligentResultEntity.class);
                if(yyIntelligentResultEntity != null){
                    boolean isSchedule = TextUtils.equals(yyIntelligentResultEntity.getEntity(), "schedule");
                    if(isSchedule){
                        intelligentTip = yyIntelligentResultEntity.getText();
                    }else{
                        intelligentTip = getContext().getString(R.string.im_schedule_alert);
                    }
                }
            }
        }
        return intelligentTip;
    }

    /**
     * Created at field initialisation from the base class's context. onDoubleTap casts that
     * context to Activity for the fade transition, so rows need an Activity context.
     */
    private GestureDetector mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        // 双击
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TextPreviewActivity.startTextPreviewActivity(context, mTextContent);
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return super.onDoubleTap(e);
        }
    });

    private int getFontSize(){
        // getDimension returns pixels as a float; the cast drops any fraction.
        float size = getContext().getResources().getDimension(R.dimen.im_text_size);
        return (int)size;
    }
}
