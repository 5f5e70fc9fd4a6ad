/*
 * Binds items to rows that always use the image layout, loading each item's image and filling in
 * the title, relative time and site. There is one row type and no popup, so the more button in
 * that layout is hidden.
 */
package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;

public class GalleryAdapter extends ChannelPageContent {

	public GalleryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.toutiao_news_item1, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_tab_detail_news_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_tab_detail_news_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_tab_detail_news_item_time);
			holder.from = (TextView) convertView
					.findViewById(R.id.tv_tab_detail_news_item_from);
			// INVISIBLE hides the button but keeps its space in the row layout.
			convertView.findViewById(R.id.iv_more_operate).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Items item = list.get(position);

		// The same image options as ChannelSettingsFragment's image rows, so both show images the
		// same way.
		DisplayImageOptions options = ImageLoaderUtil.getSimpleNoLoadingDisplayImageOptions();
        ImageLoader.getInstance().displayImage(item.getImage(),
                holder.image, options);
        // Title HTML is converted to plain text before display.
        holder.title.setText(Util.htmlToText(item.getTitle()));
        // updatetime must parse as a long, or the bind throws NumberFormatException.
        holder.time.setText(RelativeDateFormat.format(Long.parseLong(item.getUpdatetime())));
        holder.from.setText(item.getSite());

		// Title colour is set to black on every bind, whether the row is new or recycled.
		holder.title.setTextColor(android.graphics.Color.BLACK);
		return convertView;
	}
}
