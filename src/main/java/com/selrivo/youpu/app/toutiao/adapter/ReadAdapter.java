package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Items;

/**
 * Text rows (title, time, source) of a channel page.
 */
public class ReadAdapter extends ChannelPageContent {

	public ReadAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.toutiao_news_item2, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_time);
			holder.from = (TextView) convertView.findViewById(R.id.tv_tab_detail_news_item_from);
			convertView.findViewById(R.id.iv_more_operate).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Items item = list.get(position);
		holder.title.setText(Util.htmlToText(item.getTitle()));
		holder.time.setText(RelativeDateFormat.format(Long.parseLong(item.getUpdatetime())));
		holder.from.setText(item.getSite());
		return convertView;
	}
}
