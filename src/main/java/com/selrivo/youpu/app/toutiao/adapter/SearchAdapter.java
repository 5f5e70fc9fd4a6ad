/*
 * Binds items to the toutiao_wechart_public_num_item layout, showing an image via ImageLoader
 * defaults, the title converted from HTML, the getWhchat_no value, the content as description and
 * the site. This adapter shows no time field.
 */
package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;

public class SearchAdapter extends ChannelPageContent {

	public SearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.toutiao_wechart_public_num_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_user_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_public_num_item_title);
			holder.wechatNo = (TextView) convertView
					.findViewById(R.id.tv_wechart_num);
			holder.detail = (TextView) convertView
					.findViewById(R.id.tv_function_desc);
			holder.from = (TextView) convertView
					.findViewById(R.id.tv_wechart_auth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Items item = list.get(position);

		ImageLoader.getInstance().displayImage(item.getImage(), holder.image);
		holder.title.setText(Util.htmlToText(item.getTitle()));
		// The getWhchat_no value goes into the wechatNo view as it is.
		holder.wechatNo.setText(item.getWhchat_no());
		// Content is shown without HTML conversion, unlike the title.
		holder.detail.setText(item.getContent());
		holder.from.setText(item.getSite());

		holder.title.setTextColor(android.graphics.Color.BLACK);
		return convertView;
	}
}
