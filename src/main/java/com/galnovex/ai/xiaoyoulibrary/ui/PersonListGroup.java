/*
 * Shows a list of person cards from a JSON array, three at a time, with a button that expands page
 * by page and collapses back to the first page. State lives in the toggle button's tag (expandTag
 * or collapseTag), and groupLayout's child count is the index of the next item to add, so each
 * item adds exactly one child. Before each card is created its JSON item is given the messageType,
 * and the card's callback forwards the actions call, chat, card and send message, together with
 * that same item, to the static activityResultListener on XYAIChatActivityNew. The context must be
 * an Activity, since it is cast for inflation and card creation.
 */
package com.galnovex.ai.xiaoyoulibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.R;
import com.galnovex.ai.xiaoyoulibrary.XiaoYouException;
import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;
import com.galnovex.ai.xiaoyoulibrary.schedule.CardFactory;
import com.galnovex.ai.xiaoyoulibrary.schedule.PersonCard;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonListGroup
{
    private Context context;
    private JSONArray items;
    private final int pageSize = 3;
    private View rootView;
    private LinearLayout groupLayout;
    private TextView toggleButton;
    private String messageType = "";
    private String messageContent = "";
    private int expandTag = 111;
    private int collapseTag = 110;

    public PersonListGroup(Context context, JSONArray items, String messageType, String messageContent)
    {
        this.messageType = messageType;
        this.context = context;
        this.items = items;
        this.messageContent = messageContent;
        rootView = ((Activity)context).getLayoutInflater().inflate(R.layout.xy_person_list_layout, null);
        groupLayout = (LinearLayout)rootView.findViewById(R.id.person_list_group);

        toggleButton = (TextView)rootView.findViewById(R.id.person_list_group_bottpm);
        toggleButton.setTag(expandTag);
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if((int)toggleButton.getTag()==collapseTag){
                    showInitialItems();
                }else{
                    expandItems();
                }
            }
        });
        showInitialItems();
    }

    private void expandItems(){
        // Children already shown give the next index. With 5 items, expanding starts at 3, and
        // since 5 - 3 = 2 is under a page, end is 5; all items are then shown and the tag becomes
        // collapseTag.
        int start = groupLayout.getChildCount();
        int end = start + pageSize;
        if(items.length() - start < pageSize){
            end = items.length();
        }
        for(int i=start;i<end;i++){
            try {
                addItem(items.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //显示所有列表
        if(items.length() == groupLayout.getChildCount()){
            toggleButton.setText("收起列表");
            toggleButton.setTag(collapseTag);
        }
    }
    /**
     * Rebuilds the list with the first min(3, length) items.
     */
    private void showInitialItems(){
        int count = pageSize;
        if(items.length()<pageSize){
            count = items.length();
        }
        groupLayout.removeAllViews();
        for(int i=0;i<count;i++){
            try {
                addItem(items.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The button is made visible and reset only when more than one page exists; with three
        // items or fewer its visibility is left as it was.
        if(items.length()>pageSize){
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setText("展开更多");
            toggleButton.setTag(expandTag);
        }
    }

    private void addItem(final JSONObject item){
        PersonCard scedule = null;
        try {
            // messageType is written into the shared JSON item itself, so the listener receives
            // it, and each rebuild overwrites the same key.
            item.put("messageType", messageType);
            scedule = (PersonCard) CardFactory.create((Activity) context, "person", item, new ResultCallback2() {
                @Override
                public void onCallback(JSONObject data, Callback2 callback) {
                    // Unknown actions are ignored; for the known ones the static listener is
                    // checked for null at the moment of the click, not when the card is built.
                    String action = data.optString("action");
                    if("contacts_call".equals(action)){
                        if(XYAIChatActivityNew.activityResultListener!=null){
                            XYAIChatActivityNew.activityResultListener.execute(context,"contacts_call",item,null);
                        }
                    }else if("contacts_chat".equals(action)){
                        if(XYAIChatActivityNew.activityResultListener!=null){
                            XYAIChatActivityNew.activityResultListener.execute(context,"contacts_chat",item,null);
                        }
                    }else if("contacts_card".equals(action)){
                        if(XYAIChatActivityNew.activityResultListener!=null){
                            XYAIChatActivityNew.activityResultListener.execute(context,"contacts_card",item,null);
                        }
                    }else if("action_send_message".equals(action)){
                        if(XYAIChatActivityNew.activityResultListener!=null){
                            try {
                                // messageContent is added only for the send-message action and
                                // stays in the item after the call.
                                item.put("messageContent",messageContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            XYAIChatActivityNew.activityResultListener.execute(context,"action_send_message",item,null);
                        }
                    }
                }
            });
        } catch (XiaoYouException e) {
            scedule = null;
            e.printStackTrace();
        } catch (JSONException e) {
            // A failed put on the item also falls back to the hidden placeholder, keeping the
            // child count in step with the items consumed.
            scedule = null;
            e.printStackTrace();
        }
        if (scedule == null) {
            // The hidden placeholder keeps one child per item, so the next expand starts at the
            // right index.
            View placeholder = new View(context);
            placeholder.setVisibility(View.GONE);
            groupLayout.addView(placeholder);
            return;
        }
        attachView(scedule, groupLayout);
    }

    public View getView(){
        return rootView;
    }
    private void attachView(com.galnovex.ai.xiaoyoulibrary.schedule.Card scedule, ViewGroup parent) {
        // The card view is detached from any earlier parent first, because a View can belong to
        // only one parent.
        ViewGroup scedule_parent = (ViewGroup) scedule.getView().getParent();
        if (scedule_parent != null) {
            scedule_parent.removeView(scedule.getView());
        }
        parent.addView(scedule.getView());
    }
}
