/*
 * Shows a row of avatar images for a list of tag members. init reads the image size and spacing
 * from dimensions, and setData replaces all children with one square image per member, spaced by a
 * right margin. Each image is tagged with its index, so a click looks up that member and passes
 * its id to the registered listener.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.vo.TagMemeber;

import java.util.List;

public class TagAvatarLayout extends LinearLayout {

	private Context mContext;
	int width;
	int pad;

	public TagAvatarLayout(Context context) {
		super(context);
		init(context);
	}

	public TagAvatarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagAvatarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		width = (int) getResources().getDimension(R.dimen.nav_btn_width);
		pad = (int) getResources().getDimension(R.dimen.mini_pad);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setData(final List<TagMemeber> list) {
		// Old avatars are removed even when the list is null, so null clears the row.
		removeAllViews();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
                ImageView img = new ImageView(mContext);
				LoadImageUtils.getInstance().loadAvatar(list.get(i).getName(), list.get(i).getAvatar(), img,
                        R.dimen.nav_btn_width);
				LayoutParams params = new LayoutParams(width, width);
				params.setMargins(0, 0, pad, 0);
				img.setTag(i);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the index as an Integer and is parsed back through its
						// string. The listener is read when the click happens, so it can be set
						// after setData.
						int pos = Integer.parseInt(String.valueOf(v.getTag()));
						listener.onClick(list.get(pos).getMermberId());
					}
				});
				addView(img, params);
			}
		}
	}

	private OnImgClickListener listener;

	public void setOnImgListener(OnImgClickListener listener) {
		this.listener = listener;
	}

	public interface OnImgClickListener {
		public void onClick(int id);
	}
}
