package com.selrivo.youpu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the work tab: pictures that turn by themselves while shown, a tap on one reports its
 * position, and a close button asks to remove the banner.
 */
public class BannerLayout extends FrameLayout {

	public interface OnBannerItemClickListener {
		void onBannerItemClick(int position);
	}

	public interface OnRemoveBannerClickListener {
		void onRemoveBannerClick(View view);
	}

	private final AutoScrollViewPager pager;
	private final ImageView removeView;
	private OnBannerItemClickListener itemClickListener;

	public BannerLayout(Context context) {
		this(context, null);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new AutoScrollViewPager(context);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		removeView = new ImageView(context);
		removeView.setImageResource(R.drawable.icon_close_web);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		addView(removeView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setRemoveBannerClick(final OnRemoveBannerClickListener listener) {
		removeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRemoveBannerClick(v);
				}
			}
		});
	}

	public void setViewUrls(List<String> urls) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onBannerItemClick(position);
					}
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(i), imageView);
			views.add(imageView);
		}
		pager.setAdapter(new BannerPagerAdapter(views));
		pager.setSinglePage(views.size() <= 1);
		onShow();
	}

	public void clearBanners() {
		pager.stopAutoScroll();
		pager.setAdapter(new BannerPagerAdapter(new ArrayList<View>()));
	}

	/** The banner became visible: its pictures turn again. */
	public void onShow() {
		pager.startAutoScroll();
	}

	/** The banner was hidden: it stops turning. */
	public void onHide() {
		pager.stopAutoScroll();
	}
}
