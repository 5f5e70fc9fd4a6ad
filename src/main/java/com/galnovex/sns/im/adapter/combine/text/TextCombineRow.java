/*
 * Shows a text entry from a merged message with emoji and clickable content, and acts on taps
 * through the onClickedListener callbacks. bindView converts the text to a spannable, passes it to
 * IMMessageUtil.parsorContent with this row as the listener, and attaches a shared
 * LinkMovementMethod. A phone tap opens an option list that can call, copy, or lead to a second
 * list for adding or editing a contact. A link tap opens the URL in a web page from the page
 * provider.
 */
package com.galnovex.sns.im.adapter.combine.text;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.DialogUtil;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.SystemTool;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息
 */
public class TextCombineRow extends BaseCombineRow implements IMMessageUtil.onClickedListener {

    /**
     * Each dialog field holds the most recently built list dialog, so its item listener can
     * dismiss it before acting.
     */
    private Dialog imageDialog;
    private Dialog contractDialog;

    public TextCombineRow(Context context) {
        super(context);

    }

    @Override
    public void onPhoneClick(View widget, String phoneNumber) {
        
        showPhoneOptDialog(phoneNumber);
    }

    private void showPhoneOptDialog(final String phoneNumber) {
        // Option labels come from string resources; the click handler matches the chosen label's
        // text, not its position, to pick the action.
        final List<String> list = new ArrayList<String>();
        list.add(getContext().getString(R.string.im_chat_text_phone_call));
        list.add(getContext().getString(R.string.im_chat_text_phone_copy));
        list.add(getContext().getString(R.string.im_chat_text_phone_add));
        imageDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the action runs, so the list is gone when the call screen, the
                // toast or the contact list appears.
                imageDialog.dismiss();
                if (list.get(position).equals(getContext().getString(R.string.im_chat_text_phone_call))) {
                	SystemTool.call(getContext(), phoneNumber);
                } else if (list.get(position).equals(getContext().getString(R.string.im_chat_text_phone_copy))) {
                    IMHelper.copy(phoneNumber, getContext());
                    ToastUtil.showShort(getContext(), getContext().getString(R.string.im_copy_clip_sucess));
                } else if (list.get(position).equals(getContext().getString(R.string.im_chat_text_phone_add))) {

                    showContratOpt(phoneNumber);
                }
            }
        });
        if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }

    private void showContratOpt(final String phoneNumber) {
        // Same label-matching scheme as the phone list, with two entries: add a new contact or
        // edit an existing one.
        final List<String> list = new ArrayList<String>();
        list.add(getContext().getString(R.string.im_chat_add_new_contract));
        list.add(getContext().getString(R.string.im_chat_edit_old_contract));
        contractDialog = DialogUtil.getListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                contractDialog.dismiss();
                if (list.get(position).equals(getContext().getString(R.string.im_chat_add_new_contract))) {
                    
                    SystemTool.addToPhoneRoster(getContext(), phoneNumber);
                } else if (list.get(position).equals(getContext().getString(R.string.im_chat_edit_old_contract))) {
                    SystemTool.editContract(getContext(), phoneNumber);
                }
            }
        });
        if (!contractDialog.isShowing()) {
            contractDialog.show();
        }
    }

    @Override
    public void onUrlClick(View widget, String url,String title,String coverThumbId,String digest,String extra) {
        
        // Only url is used; the title, cover, digest and extra arguments are ignored, and the
        // content object carries empty strings for them.
        YYMessagePubContent content = new YYMessagePubContent();
        content.setTitle("");
        content.setCoverThumbId("");
        content.setContentSourceUrl(url);
        content.setDigest("");

        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openPubAccountWebView(getContext(), "", url, content);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_text_item, parent, false);
            convertView.setTag(new TextCombineHolder(convertView));
        }

        return convertView;
    }

    @Override
    public View bindView(View view, YYCombineMessage yyMessage) {
        Object holder = view.getTag();
        if (holder instanceof TextCombineHolder) {
            TextCombineHolder viewHolder = (TextCombineHolder) holder;
            if (yyMessage.getMessageContent() != null) {
                // A business entity whose extend_type is "cardMessage" is shown as the recent_card
                // string instead of its message text; a null entity or an empty type takes the
                // normal path.
                if(yyMessage.getMessageContent().getYyAppBusinessEntity()!=null&&!TextUtils.isEmpty(yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type())&&yyMessage.getMessageContent().getYyAppBusinessEntity().getExtend_type().equals("cardMessage")){
                    viewHolder.content.setText(getContext().getString(R.string.recent_card));
                }else{
                     // Emoji codes are turned into spans at getFontSize before parsorContent
                     // processes the text, with this row as the listener that receives phone and
                     // URL clicks.
                     viewHolder.content.setText(IMMessageUtil.parsorContent(EmojiUtil.convertNormalStringToSpannableString(getContext(), yyMessage.getMessageContent().getMessage(), getFontSize()),"", "",
                         "", "", 0, TextCombineRow.this));
                }
                // Without this movement method the spans would not receive taps. It is set on both
                // paths, including the card text.
                viewHolder.content.setMovementMethod(linkMovementMethod);
            }
        }

        return view;
    }

    @Override
    public int getRowType() {

        return CombineMessageEnum.TEXT.ordinal();
    }
    
    // A press longer than 300 ms is handled as a plain touch instead of a link click
    LinkMovementMethod linkMovementMethod = new LinkMovementMethod()  {
        // Times of the last press and release. One instance serves every view bound by this row,
        // so these values are shared across them.
        private long start = 0;
        private long end = 0;
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)   
        {    
            switch(event.getAction())     
            {     
            case MotionEvent.ACTION_DOWN:
                start = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                end = System.currentTimeMillis();
                // Press at 1000 ms, release at 1450 ms: 450 > 300, so Touch handles the release
                // and no link fires. A release at 1200 ms gives 200, which falls through to
                // LinkMovementMethod and triggers the link.
                if(Long.valueOf(end - start) > 300){
                    return Touch.onTouchEvent(widget, buffer, event);
                }
                break;
            default:
                break;     
            }    
            // Down events and other actions also pass to LinkMovementMethod once start has been
            // recorded.
            return super.onTouchEvent(widget, buffer, event);  
        }    
    };

    private int getFontSize() {
        // The dimension in pixels, truncated to int, is passed as the size for emoji conversion.
        return (int)getContext().getResources().getDimension(R.dimen.im_text_size);
    }
    
}
