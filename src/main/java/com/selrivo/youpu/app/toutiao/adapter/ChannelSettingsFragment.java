/*
 * Binds news items to list rows in two layouts, picked by whether the item has an image, and gives
 * each row a more button that opens a popup with share and unlike entries. Tapping the more button
 * stores the row position in a field, sends a count request for that row and shows the popup. The
 * popup's entries then act on the item at that stored position. Replies come back through
 * onPostExecute, which updates the item in the list and in MailDb, or, after an unlike, removes it
 * from both. The fields position, currentItem, params and unliking are shared by every step, so
 * count and collect replies act on whichever row was tapped last.
 */
package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelSettingsFragment extends ChannelPageContent implements OnTaskListener {

    private static final String TAG = ChannelSettingsFragment.class.getSimpleName();
    
    /**
     * Index into list of the row whose more button was last tapped. It is set only from that
     * button's tag, and is read by both request builders, by showPopup and by the count and
     * collect replies.
     */
    private int position;
    private PopupWindow popupWindow;
    private TextView shareCountView;
    /**
     * The item at position, read again from list on each tap. Replies write their counts into it
     * before it is stored back.
     */
    private Items currentItem;
    /**
     * Copy of currentItem taken when unlike is tapped, so the unlike reply removes that item even
     * if another row's more button has been tapped since.
     */
    private Items unlikeItem;
    /**
     * Set to true when unlike is tapped. While it is true, replies with item counts are ignored.
     * Opening the more popup, or dismissPopup closing a showing popup, sets it back to false.
     */
    private boolean unliking;
    /**
     * Starts at 0 and flips between 0 and 1 on each successful collect reply. Its value becomes
     * the item's is_collect string.
     */
    private int collectStatus;
    private int actionType = -1;// 1 收藏 2 不喜欢
    /**
     * One map reused by both request builders. Each builder clears it first, so keys from an
     * earlier request do not carry into the next one.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Sent as the fifth string of the share info array.
     */
    private int sourceType;
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        
        // Receives taps from each row's more button and from the popup's share and unlike entries,
        // told apart by view id.
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.iv_more_operate) {
                // The tag is the position written in getView on every bind, so a recycled row
                // still points at the row it currently shows.
                ChannelSettingsFragment.this.setPosition(((Integer) v.getTag()).intValue()); // 获取当前列表的item位置
                currentItem = list.get(position);
                unliking = false;
                // The count request is sent before the popup is built. Its reply later writes into
                // the shareCountView that showPopup assigns.
                ChannelSettingsFragment.this.requestItemNum();
                
                // A popup still open for another row is dismissed and nulled first, because
                // showPopup only builds and shows a popup when popupWindow is null.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopup();
                    showPopup(v);
                } else {
                    // 若pop为空或没有展示，则展示对应item的pop
                    showPopup(v); 
                }
            } else {
                // The popup entries carry the row tag too, but the item is taken from the position
                // field set by the last more tap.
                currentItem = list.get(position);
                switch (v.getId()) {
                  case R.id.lt_share:
                      dismissPopup();
                      Intent intent = new Intent(context, FeedOperateActivity.class);
                      // Share info is passed as five strings in a fixed order: title, image, url,
                      // id and sourceType.
                      intent.putExtra("KEY_SHARE_INFO", new String[] { currentItem.getTitle(),
                              currentItem.getImage(), currentItem.getUrl(), currentItem.getId() + "",
                              sourceType + "" });
                      intent.putExtra("KEY_VIEW_MODE", 8);
                      context.startActivity(intent);
                      break;
                  case R.id.lt_unlike:
                      dismissPopup();
                      // Set after dismissPopup, which would otherwise reset it to false. While it
                      // is true, a late count reply is dropped.
                      unliking = true;
                      unlikeItem = currentItem;
                      actionType = 2;
                      invokeCollectOrUnlike();
                      break;

                  default:
                      break;
                }
                
            }
        }
    };
    
    /**
     * Two view types match the two values getItemViewType returns, so a recycled row is only
     * reused for a row of the same layout.
     */
    public ChannelSettingsFragment (Context context) {
        super(context);
        this.viewTypeCount = 2;
    }
    /**
     * 忽略，删除当前项
     */
    public void removeItem(int position) {
        // Removes the first item whose id equals the argument and stops there. If no id matches,
        // the list is unchanged and nothing is redrawn.
        Iterator<Items> iterator = list.iterator();
        while (iterator.hasNext()) {
            Items item = iterator.next();
            if (item.getId() == position) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Type 1 uses the image layout and type 0 the text-only one. An empty or null image string
        // gives 0.
        return TextUtils.isEmpty(list.get(position).getImage()) ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            
            // Only the image layout has an ImageView, so holder.image stays null for type 0 rows
            // and is read only when type is 1.
            if(type == 1) {
                convertView = View
                        .inflate(context, R.layout.toutiao_news_item1, null);
                
                holder.image = (ImageView) convertView
                        .findViewById(R.id.iv_tab_detail_news_item_image);
            } else {
                convertView = View
                        .inflate(context, R.layout.toutiao_news_item2, null);
            }
            
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_tab_detail_news_item_title);
            holder.time = (TextView) convertView
                    .findViewById(R.id.tv_tab_detail_news_item_time);
            holder.from = (TextView) convertView
                    .findViewById(R.id.tv_tab_detail_news_item_from);
            holder.moreOperate = (ImageView) convertView.findViewById(R.id.iv_more_operate);
            holder.moreOperate.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not just on creation, because a recycled row may now show a different
        // position.
        holder.moreOperate.setTag(position);
        
        Items item = list.get(position);

        if(type == 1) {
            DisplayImageOptions options = ImageLoaderUtil.getSimpleNoLoadingDisplayImageOptions();
            ImageLoader.getInstance().displayImage(item.getImage(), holder.image,
                    options);
            // Image rows allow two title lines, while text-only rows are forced to one.
            holder.title.setMaxLines(2);
        } else {
            holder.title.setSingleLine();
        }
        
        holder.title.setText(Util.htmlToText(item.getTitle()));
        // updatetime must parse as a long, or Long.parseLong throws NumberFormatException.
        holder.time.setText(RelativeDateFormat.format(Long.parseLong(item.getUpdatetime())));
        holder.from.setText(item.getSite());
        
        holder.title.setTextColor(android.graphics.Color.BLACK);
        return convertView;
    }
    
    /**
     * Nulling the popup after dismissing it lets the next showPopup build a new one for the new
     * row. unliking is reset only when a popup was actually showing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            unliking = false;
        }
    }

    private void setPosition(int position) {
        this.position = position;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showPopup(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location); // 获取点击按钮的坐标
        // Does nothing when a popup object already exists, so callers must dismiss it first.
        if (popupWindow == null) {
            // 初始化当前popupwindow
            View view = View.inflate(context, R.layout.news_more_operate_pop, null);
            View shareView = view.findViewById(R.id.lt_share);
            // Both entries get the tapped button's tag, though the click handler reads the
            // position field instead.
            shareView.setTag(v.getTag());
            shareView.setOnClickListener(clickListener);
            View unlikeView = view.findViewById(R.id.lt_unlike);
            unlikeView.setOnClickListener(clickListener);
            unlikeView.setTag(v.getTag()); // 添加标示
            
            shareCountView = (TextView) view.findViewById(R.id.tv_share); 
            Items item = list.get(position);
            // Shows the stored share count at once. The count reply may overwrite it later.
            shareCountView.setText(item.getSharenum());

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            // Anchored to the top end of the row's parent, 40 dp in from the end edge and 26 dp
            // above the button's y position in the window.
            popupWindow.showAtLocation(((View)v.getParent()), Gravity.END|Gravity.TOP,
                    Util.dip2px(context, 40), location[1] - Util.dip2px(context, 26));
        }
    }

    @Override
    public void onPreExecute(TaskMessage msg, RequestInterface ri) {
        
    }

    @Override
    public void onPostExecute(TaskMessage msg, RequestInterface ri, String result) {
        MLog.i(TAG, result);
        switch (ri) {
        case INVOKE_TOUTIAO_GETSINGLEITEMNUM:
            // Skipped while an unlike is pending, and when the raw reply is the text API METHOD
            // ERROR.
            if (!unliking && !result.equals("API METHOD ERROR")) {
                Type type = new TypeToken<Items>() {
                }.getType();
                Jmodel jmodel = GsonUtils.getJmodel(result, type);
                // Any error code other than the string 0, including null, shows the server's
                // description instead.
                if (!"0".equals(jmodel.getError_code())) {
                    ToastUtil.showToast(context, jmodel.getError_description());
                } else {
                    Items items = (Items) jmodel.getData();
                    if (items != null) {
                        // Only these three counts are copied. The item is then put back at
                        // position and saved to MailDb so the stored copy holds the same counts.
                        currentItem.setCollectnum(items.getCollectnum());
                        currentItem.setSharenum(items.getSharenum());
                        currentItem.setIs_collect(items.getIs_collect());
                        list.set(position, currentItem);
                        MailDb.getInstance().update(currentItem);
                        shareCountView.setText(currentItem.getSharenum());
                    }
                }
            }
            break;
        case INVOKE_TOUTIAO_SAVEORCANCLECOLLECT:
            if (!result.equals("API METHOD ERROR")) {
                Type type = new TypeToken<Items>() {
                }.getType();
                Jmodel collectJmodel = GsonUtils.getJmodel(result, type);
                if (!"0".equals(collectJmodel.getError_code())) {
                    ToastUtil.showToast(context, collectJmodel.getError_description());
                } else {
                    
                    Items items = (Items) collectJmodel.getData();
                    if (items != null) {
                        // Example: with collectStatus 0, a successful reply sets it to 1, shows
                        // add_to_collect and stores is_collect as "1". The next successful reply
                        // sets it back to 0 and shows remove.
                        if (collectStatus == 0) {
                            collectStatus = 1;
                            ToastUtil.showToast(context, R.string.add_to_collect);
                        } else {
                            collectStatus = 0;
                            ToastUtil.showToast(context, R.string.remove);
                        }
                        
                        currentItem.setIs_collect(collectStatus + "");
                        currentItem.setCollectnum(items.getCollectnum());
                        list.set(position, currentItem);
                        MailDb.getInstance().update(currentItem);
                    }
                }
            }
            break;
        case INVOKE_TOUTIAO_SAVEUNLIKE:
            if (!result.equals("API METHOD ERROR")) {
                // Parsed with an Object type because only the error code and description are read.
                Type nullType = new TypeToken<Object>() {}.getType();
                Jmodel nullJmodel = GsonUtils.getJmodel(result, nullType);

                if (!"0".equals(nullJmodel.getError_code())) {
                    ToastUtil.showToast(context, nullJmodel.getError_description());
                } else {
                    // The unliked item is removed from the list and from the database by id.
                    list.remove(unlikeItem);
                    MailDb.getInstance().delete("delete from items where id = '"+unlikeItem.getId()+"'");
                    notifyDataSetChanged();
                    ToastUtil.showToast(context, "忽略成功");
                }
            }
            break;
        default:
            break;
        }
    }
    
    /** 1、收藏 2、不喜欢 */
    private void invokeCollectOrUnlike() {
        // Uses the item at position and the actionType set by the caller. Value 1 adds cancel 0
        // and sends the collect request, and value 2 adds columnid 1 and sends the unlike request.
        params.clear();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("muid", UserInfoManager.getInstance().getMuserId() + "");
        params.put("qzid", UserInfoManager.getInstance().getQzId() + "");
        Items item = list.get(position);
        // Both builders identify the item by its content id, not by getId.
        params.put("itemid", item.getContent_id());
        RequestInterface ri = null;
        if (actionType == 1) {
            params.put("cancel", "0");
            ri = RequestInterface.INVOKE_TOUTIAO_SAVEORCANCLECOLLECT;
        } else if (actionType == 2) {
            params.put("columnid", 1+"");
            ri = RequestInterface.INVOKE_TOUTIAO_SAVEUNLIKE;
        }
        // The reply arrives in onPostExecute, where it is matched by ri.
        MAsyncTask.invokeApi(InvokeRequestCategory.TOUTIAO, ri, params, this);
    }
    
    private void requestItemNum() {
        params.clear();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("muid", UserInfoManager.getInstance().getMuserId() + "");
        params.put("qzid", UserInfoManager.getInstance().getQzId() + "");
        Items item = list.get(position);
        params.put("itemid", item.getContent_id());
        // The count request also sends the item's own id as recomid, next to the content id.
        params.put("recomid", item.getId() + "");
        
        MAsyncTask.invokeApi(InvokeRequestCategory.TOUTIAO,
                RequestInterface.INVOKE_TOUTIAO_GETSINGLEITEMNUM, params, this);
    }
    
    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
