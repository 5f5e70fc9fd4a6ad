package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;

/**
 * Rows of a channel page with a title, time and source in the given layout, and with the picture
 * when withImage; the more-operations button is hidden.
 */
public abstract class NewsRowAdapter extends ChannelPageContent {
	private final int layoutId;
	private final boolean withImage;

	protected NewsRowAdapter(Context context, int layoutId, boolean withImage) {
		super(context);
		this.layoutId = layoutId;
		this.withImage = withImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, layoutId, null);
			if (withImage) {
				holder.image = (ImageView) convertView.findViewById(R.id.iv_tab_detail_news_item_image);
			}
			holder.title = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_time);
			holder.from = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_from);
			convertView.findViewById(R.id.iv_more_operate).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Items item = list.get(position);
		if (withImage) {
			ImageLoader.getInstance().displayImage(item.getImage(), holder.image,
					ImageLoaderUtil.getSimpleNoLoadingDisplayImageOptions());
		}
		holder.title.setText(Util.htmlToText(item.getTitle()));
		holder.time.setText(RelativeDateFormat.format(Long.parseLong(item.getUpdatetime())));
		holder.from.setText(item.getSite());
		return convertView;
	}
}
