/*
 * Shows a popup anchored at the bottom, with a four-cell grid of share targets and a cancel
 * button, and passes the chosen target to SocialShareUtil.openShare along with the H5 share
 * payload. The constructor first builds the target list and the adapter, then inflates the content
 * view that binds that adapter, and stores the payload last. Tapping a grid cell dismisses the
 * popup and then shares. Tapping the cancel button, or the root view outside the cells, only
 * dismisses.
 */
package com.selrivo.youpu.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.ShareData;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{

	private Context context;
	private Button cancelButton;
	private  Activity activity;
	private GridView gridView;
	private List<ShareData> shareDatas;	
	private ShareGridAdapter adapter;
	/**
	 * Payload handed to openShare. The grid listener reads this field at click time, so it can be
	 * assigned after the listener is set up.
	 */
	private com.galnovex.chaoke.base.esn.vo.h5.ShareData shareData;

	public SharePopupWindow(Context context,Activity activity,com.galnovex.chaoke.base.esn.vo.h5.ShareData shareData) {
		this(context,activity,shareData, null);
	}

	public SharePopupWindow(Context c,Activity _activity,com.galnovex.chaoke.base.esn.vo.h5.ShareData shareData,WVJBWebViewClient.WVJBResponseCallback oUserClickListener) {
		super(c);
		this.context=c;
		activity=_activity;
		// Must run before initPopup, because createContentView hands the adapter field to the
		// grid, and that field would still be null if the order were swapped.
		initShareData();
		initPopup();
		this.shareData=shareData;
	}
	private void initShareData(){
		// List order sets the grid order, and onItemClick maps a tapped position back to its
		// SHARE_MEDIA through this same list. For example, position 2 gives SHARE_MEDIA.QQ and
		// position 3 gives SHARE_MEDIA.QZONE.
		shareDatas = new ArrayList<ShareData>();
		ShareData wx = new ShareData(
				context.getString(R.string.weixin),
				R.drawable.icon_share_weixin,
				SHARE_MEDIA.WEIXIN);
		ShareData wxf = new ShareData(
				context.getString(R.string.weixin_circle),
				R.drawable.icon_share_weixin_circle,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		ShareData qq = new ShareData(
				context.getString(R.string.qq),
				R.drawable.icon_share_qq,
				SHARE_MEDIA.QQ);
		ShareData qzone = new ShareData(
				context.getString(R.string.qzon),
				R.drawable.icon_share_qzone,
				SHARE_MEDIA.QZONE);
		shareDatas.add(wx);
		shareDatas.add(wxf);
		shareDatas.add(qq);
		shareDatas.add(qzone);
		adapter = new ShareGridAdapter();
	}
	
	private void initPopup() {
		 View popupView = createContentView();
         setContentView(popupView);
         
	 // Clicks on the root view close the popup. The grid cells and the cancel button handle their
	 // own clicks, so this only fires outside them.
	 popupView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isShowing()) {
				dismiss();
			}
		}
	});
	
	}
	private View createContentView() {
		// Full width and content height. Being focusable lets the window take touches and the back
		// key, which dismisses it.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.share_gridview, null);
		gridView = (GridView)view.findViewById(R.id.share_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (isShowing()) {
					dismiss();
				}
				// The popup is dismissed first, but that does not clear shareDatas, so the
				// position lookup afterwards still finds the same entry the user saw.
				SHARE_MEDIA platform  = shareDatas.get(position).getMedia();
				SocialShareUtil.openShare(activity, shareData,0, platform);
			}
		});
		cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this); 
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel button registers this listener, so the default branch is never expected
		// to act.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}	
	}

	/**
	 * Reads shareDatas directly on every call, so the grid shows whatever the list holds when it
	 * asks. initShareData fills the list before the adapter exists.
	 */
	public class ShareGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return shareDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return shareDatas.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position doubles as the id, since entries are never reordered after the list is
			// built.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			//reuse holder to avoid Unnecessary findviewbyid.
			ViewHolder2 holder2;
			// A null view means there is no recycled cell, so one is inflated and its two child
			// views are cached in its tag. A recycled cell reuses that tag, which only works
			// because every cell returned here was created in this branch.
			if (view == null) {
				view = View.inflate(context, R.layout.share_gridview_item, null);
				holder2 = new ViewHolder2();
				holder2.iconView = (ImageView)view.findViewById(R.id.share_icon);
				holder2.textView = (TextView)view.findViewById(R.id.share_text);
				view.setTag(holder2);
			} else {
				holder2 = (ViewHolder2)view.getTag();
			}
			holder2.iconView.setImageResource(shareDatas.get(position).getIcon());
			holder2.textView.setText(shareDatas.get(position).getName());
			
			return view;
		}

		class ViewHolder2 {
		   private ImageView iconView;
		   private TextView textView;
		}
	}
	
}
