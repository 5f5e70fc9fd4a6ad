/*
 * Shows public account search results, highlights the search key in each name, and offers a follow
 * button for accounts not yet followed. Pressing the button calls followPubAccount, and the
 * callbacks post their work back to the UI thread through the context cast to Activity. On success
 * the account's state is set to 1, the list is redrawn and a toast confirms the follow, while a
 * failure only shows an error toast.
 */
package com.galnovex.sns.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

public class PubAccountSearchAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<YYPubAccount> searchValueList = new ArrayList<YYPubAccount>();
	/**搜索关键字*/
	private String key;
	/**设置头像*/
	private AvatarManager avatarManager;
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setSearchValueList(List<YYPubAccount> searchValueList) {
		this.searchValueList = searchValueList;
	}
	/**
	 * Empties the list object currently held. After setSearchValueList, that is the caller's own
	 * list, so the caller's list is emptied too.
	 */
	public void clearSearchValueList(){
		this.searchValueList.clear();
	}	
	
	static class ViewHolder{
		ImageView iconView;
		TextView nameText;
		TextView resultText;
		Button acceptBtn;
	}
	
	public PubAccountSearchAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		//设置头像
		AvatarBuild avb = new AvatarBuild(context);
		// The avatar radius comes from the list_height dimension, truncated to whole pixels by the
		// cast.
		avb.setDefaultPubaccountIcon().setAvatarRadius((int)context.getResources().getDimension(R.dimen.list_height));
		this.avatarManager = avb.build();
	}

	@Override
	public int getCount() {
		// Both branches give the list size, because a size is never negative.
		return searchValueList.size()>0?searchValueList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return searchValueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final YYPubAccount result = searchValueList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pub_account_search_list_item, parent, false);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.pub_account_search_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.pub_account_search_name);
			viewHolder.resultText = (TextView) convertView.findViewById(R.id.pub_account_search_result);
			viewHolder.acceptBtn = (Button) convertView.findViewById(R.id.pub_account_search_accept);
			convertView.setTag(R.string.HOLDER_TAG_VIEW_HOLDER, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.string.HOLDER_TAG_VIEW_HOLDER);
		}

		// The name is rebuilt on every bind with the current key, colored by the search_result_key
		// color.
		SpannableStringBuilder sBuilder = YMStringUtils.initStyle(result.getName(), key, context.getResources().getColor(R.color.search_result_key));
		viewHolder.nameText.setText(sBuilder);
		avatarManager.loadAvatarOnRoute(result, AvatarType.pubaccount, viewHolder.iconView);
		
        // Each bind sets a new listener that captures this row's result, so a recycled row follows
        // the account it currently shows.
        if (!result.isFollowed()) {
            viewHolder.acceptBtn.setVisibility(View.VISIBLE);
            viewHolder.resultText.setVisibility(View.GONE);
            viewHolder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callbacks update views and call notifyDataSetChanged, so they are posted
                    // with runOnUiThread. The adapter's context must therefore be an Activity, or
                    // the cast throws ClassCastException.
                    YYIMChatManager.getInstance().followPubAccount(result.getAccountId(), new YYIMCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                        	((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The changed state is on the shared result object, and
									// notifyDataSetChanged rebinds every visible row from the
									// list.
									result.setState(1);
	                                notifyDataSetChanged();
	                                ToastUtil.showShort(context, context.getString(R.string.im_follow_sucess));
								}
							});
                        }

                        @Override
                        public void onProgress(int i, String s) {
                        }

                        @Override
                        public void onError(int i, String s) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(context, context.getString(R.string.im_follow_error));
                                }
                            });
                        }
                    });
                }
            });
        }else{
        	 // Already-followed accounts show the result text in place of the button.
        	 viewHolder.resultText.setVisibility(View.VISIBLE);
             viewHolder.acceptBtn.setVisibility(View.GONE);
        }        
		
		return convertView;
	}

}
