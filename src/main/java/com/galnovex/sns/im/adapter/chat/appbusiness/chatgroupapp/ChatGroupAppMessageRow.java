/*
 * Binds a group application message. It fills key/value lines from the entity's custom JSON, sets
 * the title, and wires a click on the card container. If from_type is "25", a click opens a
 * schedule detail page. Otherwise, if a URL is present, it asks ESNUIRouter for a third-party URL
 * and opens it in a business web view. In every case the click then records click and view events.
 * Subclasses supply the inflated view and its holder through getView.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChatGroupAppMessageRow extends BaseMessageRow {

    public ChatGroupAppMessageRow(Context context, ChatAdapterOpertionListener listener) {
        super(context, listener);
    }

    /**
     * Dot colours for the content lines, picked by array element index modulo 4. The fifth element
     * reuses the first colour.
     */
    int[] images = {R.drawable.img_circle_green, R.drawable.img_circle_yellow, R.drawable.img_circle_red, R.drawable.img_circle_blue};

    @Override
    public View bindView(View itemView, final YYMessage yyMessage) {
        final Object tag = itemView.getTag();
        if (tag != null) {
            try {
                // Any non-null tag is cast. A tag of another type throws a ClassCastException,
                // which the catch below handles, so the view is returned unbound.
                ChatGroupAppViewHolder holder = (ChatGroupAppViewHolder) tag;
                // Sharing is turned off for this row type, unlike the card row.
                setCanShare(false, holder);
                final YYAppBusinessEntity appBusinessEntity = yyMessage.getChatContent().getYyAppBusinessEntity();
                // optJSONArray gives null when the key is missing or is not an array. No lines
                // are then added, and non-object elements are skipped.
                final JSONArray showTextArray = appBusinessEntity.getCustomDataJson().optJSONArray("showTextArray");
                // A recycled view still holds the lines added for its previous message. Without
                // clearing them first, lines from earlier messages would pile up.
                holder.contentContainerLl.removeAllViews();
                int colorIndex = 0;
                // colorIndex moves with i even for skipped non-object elements, so colour follows
                // array position. For example, with elements 0 and 2 as objects and element 1 a
                // string, the lines are green then red.
                for (int i = 0; showTextArray != null && i < showTextArray.length(); i++, colorIndex++) {
                    JSONObject textObj = showTextArray.optJSONObject(i);
                    if (textObj == null) {
                        continue;
                    }
                    // Each key of one element becomes its own line, and all lines from the same
                    // element share one colour. Line order follows JSONObject.keys().
                    Iterator<String> keys = textObj.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        // The line is inflated with attachToRoot false and added explicitly below,
                        // so it takes layout params from the container without being attached
                        // twice.
                        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_chat_group_content_line, holder.contentContainerLl, false);
                        TextView tvTitle = (TextView) containerView.findViewById(R.id.tv_line_title);
                        tvTitle.setText(key);
                        TextView tvContent = (TextView) containerView.findViewById(R.id.tv_line_content);
                        // optString gives the value's string form, so numbers and booleans also
                        // show as text.
                        tvContent.setText(textObj.optString(key));
                        ImageView ivIcon = (ImageView) containerView.findViewById(R.id.iv_circle);
                        ivIcon.setImageResource(images[colorIndex % images.length]);
                        holder.contentContainerLl.addView(containerView);
                    }
                }
                // The title is set only after the lines are built, so an exception while building
                // them leaves the old title in place.
                holder.title.setText(appBusinessEntity.getTitle());

                holder.conatiner.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {

                        // onInterceptChildTouchEvent gates the whole click, including data
                        // collection.
                        if (onInterceptChildTouchEvent(yyMessage, false)) {
                            // from_type is compared as a string with "25". The ids are passed
                            // through JUMPHelper.safeParseInt, along with the chat group id, chat
                            // type and opposite id.
                            if (appBusinessEntity.getFrom_type().equals(String.valueOf(25))) {
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleDetailPage(getContext(),
                                        JUMPHelper.safeParseInt(appBusinessEntity.getFrom_id()),
                                        JUMPHelper.safeParseInt(appBusinessEntity.getQz_id()),
                                        yyMessage.getChatGroupId(),
                                        yyMessage.getChat_type(),
                                        yyMessage.getOppoId());
                            } else if (!TextUtils.isEmpty(appBusinessEntity.getUrl())) {
                                //点击进入第三方业务页面
                                ESNUIRouter
                                        .getInstance()
                                        .getThridAppUrl(
                                                IMHelper.getQzid(appBusinessEntity.getQz_id()),
                                                appBusinessEntity.getUrl(),
                                                yyMessage.getChatGroupId(),
                                                new YYIMCallBack<String>() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        // The URL the router resolves is opened with an
                                                        // empty title and null as the last argument.
                                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(getContext(), "", s, null);
                                                    }


                                                    @Override
                                                    public void onProgress(int progress, String taskId) {

                                                    }

                                                    @Override
                                                    public void onError(int errorcode, String pMsg) {
                                                        // On a router error, its message is shown as a short
                                                        // toast and no page opens.
                                                        ToastUtil.showShortToast(getContext(), pMsg);
                                                    }
                                                });
                            }
                            // A click event and a view event are both recorded for every accepted
                            // click, whichever branch ran. Each is tagged with from_type, from_id
                            // and the "message|chat_message" source.
                            DataCollectionManager
                                    .getInstance()
                                    .batchCollectionData(appBusinessEntity.getFrom_type(),
                                            "click", appBusinessEntity.getFrom_id(),
                                            "message|chat_message");
                            DataCollectionManager
                                    .getInstance()
                                    .batchCollectionData(appBusinessEntity.getFrom_type(),
                                            "view", appBusinessEntity.getFrom_id(),
                                            "message|chat_message");

                        }
                    }
                });
            } catch (Exception e) {
                // Failures during binding are only printed; the partly bound view is still
                // returned. This try does not cover code that runs later inside the click
                // listener.
                e.printStackTrace();
            }

        }
        return itemView;
    }

}
