/*
 * Binds items to the toutiao_weibo_item row layout, showing an image loaded by ImageLoader, the
 * title converted from HTML, the content as detail text, a relative time and the site.
 */
package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;

public class NewsAdapter extends ChannelPageContent {

	public NewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.toutiao_weibo_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_user_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_weibo_item_title);
			holder.detail = (TextView) convertView
					.findViewById(R.id.tv_weibo_item_detail);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_weibo_item_time);
			holder.from = (TextView) convertView
					.findViewById(R.id.tv_weibo_item_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Items item = list.get(position);

		// No DisplayImageOptions are passed, unlike GalleryAdapter, so ImageLoader's defaults
		// apply.
		ImageLoader.getInstance().displayImage(item.getImage(),
				holder.image);
		holder.title.setText(Util.htmlToText(item.getTitle()));
		// Content is shown as it comes, without the HTML conversion the title gets.
		holder.detail.setText(item.getContent());
		// updatetime must parse as a long, or the bind throws NumberFormatException.
		holder.time.setText(RelativeDateFormat.format(Long.parseLong(item.getUpdatetime())));
		holder.from.setText(item.getSite());

		holder.title.setTextColor(android.graphics.Color.BLACK);
		return convertView;
	}
}
