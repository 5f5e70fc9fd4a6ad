/*
 * More button on the capture screen. A click opens a one-item QuickAction menu anchored to the
 * button. Choosing that item starts AlbumPhotoActivity in single mode to get a QR code picture
 * from the album, and the result returns to the host activity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;

public class CaptureMoreTopBtnFunc extends BaseTopImageBtnFunc {

	public CaptureMoreTopBtnFunc(Activity activity) {
		super(activity);
	}
	@Override
	public int getFuncId() {
		return R.id.capture_more_btn;
	}

	@Override
	public void onclick(View view) {
		showCreateMultiChatActionBar(view);
	}

	public void showCreateMultiChatActionBar(View view) {
		final QuickAction mAction = new QuickAction(getActivity(), 1);
		ActionItem fromAlbum = new ActionItem(0, getActivity().getString(R.string.im_select_qrcode_from_album));

		mAction.addActionItem(fromAlbum);

		mAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
				    //从相册获取二维码
					Intent intent = new Intent(getActivity(), AlbumPhotoActivity.class);
					intent.putExtra("EXTRA_TYPE", "TYPE_SINGLE");
					// The activity is started from the host, so the host's onActivityResult
					// receives the outcome under request code QRC_CODE_FUNC_RESULT (1). Action id
					// 0 matches the id given to the menu item above.
					getActivity().startActivityForResult(intent,QRC_CODE_FUNC_RESULT);
					break;
				default:
					break;
				}
			}
		});

		mAction.show(view);
		mAction.setAnimStyle(5);

	}
	private static final int QRC_CODE_FUNC_RESULT = 1;
	@Override
	public int getFuncIcon() {
	    return R.drawable.cloud_disk_more;
	}

}
