/*
 * Shows a titled list of news cards (type 302000) or recipe cards (any other type) built from a
 * JSON array, three at a time. The constructor inflates the layout, sets the title, wires the
 * bottom button and shows the first page; the context must be an Activity because it is cast for
 * inflation and card creation. The button's tag holds its state: with moreTag a click appends the
 * next page, and once every item is shown the tag turns to collapseTag, so the next click rebuilds
 * only the first page. groupLayout's child count serves as the index of the next item to add, so
 * each item must add exactly one child.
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
import com.galnovex.ai.xiaoyoulibrary.schedule.CardFactory;
import com.galnovex.ai.xiaoyoulibrary.schedule.BaseCard;
import com.galnovex.ai.xiaoyoulibrary.schedule.CookCard;
import com.galnovex.ai.xiaoyoulibrary.schedule.NewsCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCookGroup
{
    private Context context;
    private JSONArray items;
    private int type;//302000:新闻类型

    private final int pageSize = 3;
    private View rootView;
    private LinearLayout groupLayout;
    private TextView titleView;
    private TextView bottomButton;
    private int moreTag = 111;//更多
    private int collapseTag = 110;//收起

    public NewsCookGroup(Context context, JSONArray items, int type)
    {
        this.context = context;
        this.items = items;
        this.type = type;
        // Inflating with a null parent returns the layout's own root view, which the caller
        // obtains through getView and places itself.
        rootView = ((Activity)context).getLayoutInflater().inflate(R.layout.xy_news_cook_layout, null);
        groupLayout = (LinearLayout)rootView.findViewById(R.id.news_cook_group);
        titleView = (TextView)rootView.findViewById(R.id.news_cook_group_title);
        bottomButton = (TextView)rootView.findViewById(R.id.news_cook_group_bottpm);

        if(type == 302000){//新闻
            titleView.setText("新闻");
        }else{//美食
            titleView.setText("菜谱");
        }
        bottomButton.setTag(moreTag);

        bottomButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if((int)bottomButton.getTag()==collapseTag){
                    showInitialItems();

                }else{
                    expandItems();
                }
            }
        });
        showInitialItems();
    }

    private void expandItems(){
        // The number of children already shown is the index of the next item. With 7 items the
        // first expand runs from 3 to 6; the next has only 1 item left, so end becomes 7 and the
        // button switches to collapse.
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
            bottomButton.setText("收起列表");
            bottomButton.setTag(collapseTag);
        }
    }
    /**
     * Clears the list and adds the first min(3, length) items, then resets the button to its
     * "more" state whatever the item count.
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
        bottomButton.setText("查看更多");
        bottomButton.setTag(moreTag);
    }

    private void addItem(final JSONObject item){
        // The card kind comes from type: factory key "news" for 302000, "cook" otherwise, with no
        // callback.
        BaseCard scedule = null;
        try {
            if(type == 302000){
                scedule = (NewsCard) CardFactory.create((Activity) context, "news", item, null);
            }else{
                scedule = (CookCard) CardFactory.create((Activity) context, "cook", item, null);
            }
        } catch (XiaoYouException e) {
            scedule = null;
            e.printStackTrace();
        }
        if (scedule == null) {
            // A hidden placeholder stands in for a card that could not be created, so the child
            // count still matches the number of items consumed.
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
        // A View can have only one parent, so the card's view is removed from any earlier parent
        // before being added here.
        ViewGroup scedule_parent = (ViewGroup) scedule.getView().getParent();
        if (scedule_parent != null) {
            scedule_parent.removeView(scedule.getView());
        }
        parent.addView(scedule.getView());
    }
}
