/*
 * Bottom action sheet for one favorite, shown full width with the action_sheet theme and
 * animation. Its content view shows share for every type except audio and copy only for text, and
 * it relabels the fav button as cancel favorite. All four buttons go to the single listener passed
 * in, which tells them apart by view id.
 */
package com.selrivo.youpu.fav.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.sns.im.util.JUMPHelper;

public class FavoriteOperationDialog extends DialogAdapter {

  private View.OnClickListener clickListener;
  
  private YYFavoriteList.Favorite favorite;

  public FavoriteOperationDialog(Context context, YYFavoriteList.Favorite favorite, View.OnClickListener clickListener) {
    super(context);

    this.clickListener = clickListener;
    this.favorite = favorite;
  }

  @Override
  public int getDialogTheme() {
    return R.style.action_sheet;
  }

  @Override
  public View getContentView() {
    // Inflated with a null parent, so the layout root's own size params are not applied; width,
    // height and gravity come from the getters below.
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feed_operation, null);
    View shareView = contentView.findViewById(R.id.dialog_share);

    // The type is parsed once and compared with FavoriteManager.FavType ordinals, the same scheme
    // FavoriteRowEnum classifies from.
    int favType = JUMPHelper.safeParseInt(favorite.getFavType());

    // 语音过滤掉分享按钮
    if (favType == FavoriteManager.FavType.audio.ordinal()) {
      shareView.setVisibility(View.GONE);
    } else {
      shareView.setVisibility(View.VISIBLE);
    }

    View copyView = contentView.findViewById(R.id.dialog_copy);

    // 只有文本消息允许复制
    if (favType == FavoriteManager.FavType.txt.ordinal()) {
      copyView.setVisibility(View.VISIBLE);
    } else {
      copyView.setVisibility(View.GONE);
    }
    TextView textView = (TextView) contentView.findViewById(R.id.dialog_fav);
    textView.setText(R.string.cancel_favorite);
    // Hidden buttons still receive the listener, but a GONE view cannot be clicked.
    copyView.setOnClickListener(clickListener);
    contentView.findViewById(R.id.dialog_fav).setOnClickListener(clickListener);
    shareView.setOnClickListener(clickListener);
    contentView.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);
    return contentView;
  }

  @Override
  public int getWindowAnimations() {
    return R.style.action_sheet_animation;
  }

  @Override
  public int getWidth() {
    return WindowManager.LayoutParams.MATCH_PARENT;
  }

  @Override
  public int getHeight() {
    return WindowManager.LayoutParams.WRAP_CONTENT;
  }

  @Override
  public int getGravity() {
    return Gravity.BOTTOM;
  }
}
