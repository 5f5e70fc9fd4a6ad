/*
 * Drives the favorites list. For each row it picks a type-specific row adapter from the favorite's
 * classified type and lets that adapter create or recycle and fill the view. It then fills the
 * shared header fields held in the row's FavoriteRowViewHolder: time, avatar, title, subtitle and
 * the more button. The more button opens a FavoriteOperationDialog whose single click listener,
 * defined here, handles share, copy, cancel favorite and dismiss by view id. Cancelling a favorite
 * runs asynchronously and reports success through a FavoriteUpdateEvent on the default EventBus;
 * this adapter's list is not changed.
 */
package com.selrivo.youpu.fav.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.adapter.audio.AudioFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.card.CardFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.combine.CombineFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.feed.FeedFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.file.FileAdapter2;
import com.selrivo.youpu.fav.adapter.image.GifAdapter;
import com.selrivo.youpu.fav.adapter.image.ImageAdapter;
import com.selrivo.youpu.fav.adapter.image.TallImageAdapter;
import com.selrivo.youpu.fav.adapter.image.WideImageAdapter;
import com.selrivo.youpu.fav.adapter.link.LinkFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.location.LocationFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.text.TextFavoriteAdapter;
import com.selrivo.youpu.fav.adapter.undefined.UndefinedAdapter;
import com.selrivo.youpu.fav.adapter.video.VideoAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.events.FavoriteUpdateEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 收藏adapter,此处使用策略模式
 *
 */
public class FavoriteListAdapter extends BaseAdapter {
  /**
   * Backing rows, held by reference: the setters replace the reference, and a null argument keeps
   * the current list, so getCount is 0 until a non-null list arrives.
   */
  private List<YYFavoriteList.Favorite> favorites = new ArrayList<>();
  /**
   * Search term handed to every row adapter before it builds a row; it starts empty, and a null
   * update leaves it unchanged.
   */
  private String keyword = "";
  private final Context context;
  private final AvatarManager avatarManager;
  /**
   * Last dialog opened by showOperationDialog; the dialog's click listener dismisses through this
   * field, so it is assigned before showDialog runs.
   */
  private FavoriteOperationDialog operationDialog;

  public FavoriteListAdapter(Context context, List<YYFavoriteList.Favorite> favorites) {
    if (favorites != null) {
      this.favorites = favorites;
    }
    this.context = context;

    // One avatar loader is built per adapter and shared by every row; its corner radius comes from
    // the feed avatar width dimension, truncated to whole pixels.
    AvatarBuild avatarBuild = new AvatarBuild(context);
    avatarBuild
        .setDefaultUserIcon()//默认头像
        .setAvatarRadius((int) context.getResources().getDimension(R.dimen.feed_avatar_width));//头像圆角
    avatarManager = avatarBuild.build();
  }

  /**
   * Replaces the rows without notifying the list, so callers need notifyDataSetChanged afterwards
   * for the view to refresh.
   */
  public void setFavorites(List<YYFavoriteList.Favorite> favorites) {
    if (favorites != null) {
      this.favorites = favorites;
    }
  }

  public void setFavoritesAndKeyword(List<YYFavoriteList.Favorite> favorites, String keyword) {
    if (favorites != null) {
      this.favorites = favorites;
    }
    if (keyword != null) {
      this.keyword = keyword;
    }
  }

  /**
   * Returns the FavoriteRowEnum ordinal, so recycling only hands a row a convertView built for the
   * same row kind; the value is always an ordinal of that 14-constant enum, so it lies in 0..13.
   */
  @Override
  public int getItemViewType(int i) {
    return FavoriteRowEnum.getBaseFavoriteType(favorites.get(i));
  }

  /**
   * Must match the range of getItemViewType; since both come from the same enum, adding a row kind
   * keeps them in step.
   */
  @Override
  public int getViewTypeCount() {
    return FavoriteRowEnum.values().length;
  }

  @Override
  public int getCount() {
    return favorites.size();
  }

  @Override
  public Object getItem(int i) {
    return favorites.get(i);
  }

  /**
   * The position doubles as the id, so ids change when rows are replaced or reordered.
   */
  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A fresh row adapter is created on every call, chosen by the same classification that
    // getItemViewType uses.
    final YYFavoriteList.Favorite favorite = favorites.get(position);
    BaseFavoriteRowAdapter rowAdapter = createRowAdapter(favorite);
    rowAdapter.setKeyword(keyword);
    if (rowAdapter != null) {
      // createView may reuse convertView; the cast below relies on the returned view's tag being a
      // FavoriteRowViewHolder, which each row adapter has to set.
      convertView = rowAdapter.createView(convertView, parent);
      rowAdapter.bindView(convertView, favorite);
      FavoriteRowViewHolder holder = (FavoriteRowViewHolder) convertView.getTag();
      if (rowAdapter.shouldBind()) {
        // Shared binding multiplies the created value by 1000 before formatting the time (1,600
        // becomes 1,600,000) and shows an empty time when it is 0, then wires the more button,
        // avatar, title and subtitle.
        bindViewHolder(favorite, holder, position);
      }
    }
    return convertView;
  }

  /*------------------数据绑定-----------------*/
  private void bindViewHolder(final YYFavoriteList.Favorite favorite, final FavoriteRowViewHolder holder, final int position) {
    //时间
    holder.time.setText(favorite.getCreated() == 0 ? "" : TimeUtil.parseTimeSketchy(favorite.getCreated() * 1000));

    //更多
    holder.moreOpt.setOnClickListener(new AntiFastClickListener() {
      // The listener is replaced on every bind, so a recycled row opens the dialog for its current
      // favorite and position.
      @Override
      protected void onValidClick(View v) {
        showOperationDialog(favorite, position);
      }
    });

    // A recycled row may still show an earlier row's subtitle, so it is hidden first and only the
    // group and public-account branches show it again; the null check covers layouts without a
    // sub_title view.
    if (holder.subTitle != null) {
      holder.subTitle.setVisibility(View.GONE);
    }
    //默认为空
    holder.icon.setOnClickListener(null);
    // The icon click was cleared just above for the same recycling reason, so only single-chat
    // rows and the other path below get a profile click. Favorites whose parsed object type is 170
    // are split by the extra's chat type; all other types are shown as a user favorite.
    if (JUMPHelper.safeParseInt(favorite.getObjType()) == 170) {
      final YYFavoriteExtra yyFavoriteExtra = favorite.getFavoriteExtra();
      if (yyFavoriteExtra != null) {
        if (yyFavoriteExtra.getChatType().equals("groupchat")) {
          if (yyFavoriteExtra.getChatGroup() != null) {
            // Group rows show the group avatar, and the title is written later by
            // dynamicLoadName's callback once the name resolves.
            avatarManager.loadAvatarOnRoute(yyFavoriteExtra.getChatGroup(), AvatarType.muc, holder.icon);
            //设置讨论组名字
            YYChatGroup.dynamicLoadName(yyFavoriteExtra.getChatGroup().getName(), yyFavoriteExtra.getChatId(), new YYIMSimpleCallBack() {
              @Override
              public void onSuccess(Object result) {
                onNameLoaded((String) result);
              }

              public void onNameLoaded(String name) {
                // The base callback's onSuccess runs before the resolved name is written into the
                // captured holder's title.
                super.onSuccess(name);
                holder.title.setText(name);
              }
            });
          }
          // For group rows the subtitle shows the favorite's name through the favorite_from
          // string.
          if (holder.subTitle != null) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(context.getString(R.string.favorite_from, favorite.getFavName()));
          }
        }
        //公众账号
        else if (yyFavoriteExtra.getChatType().equals("pubaccountchat")) {
          if (yyFavoriteExtra.getPubAccount() != null) {
            avatarManager.loadAvatarOnRoute(yyFavoriteExtra.getPubAccount(), AvatarType.pubaccount, holder.icon);
            holder.title.setText(yyFavoriteExtra.getPubAccount().getName());
          }

          // For public-account rows the subtitle appears only when the favorite id is not the
          // string "0".
          if (holder.subTitle != null && !favorite.getId().equals("0")) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(context.getString(R.string.favorite_from, favorite.getFavName()));
          }
        }
        //单聊
        else {
          // Any other chat type is treated as a one-to-one chat: a user avatar, the favorite name
          // as title, and a tap on the icon opens that user's profile by the parsed id.
          avatarManager.loadAvatarOnRoute(favorite, AvatarType.user, holder.icon);
          holder.title.setText(favorite.getName());
          holder.icon.setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
              RedirectHelper.startUserInfo(context, JUMPHelper.safeParseInt(favorite.getId()));//进入联系人详情
            }
          });
        }
      }
    } else {
      // Favorites outside the 170 object type get the same user avatar, title and profile click as
      // single-chat rows.
      avatarManager.loadAvatarOnRoute(favorite, AvatarType.user, holder.icon);
      holder.title.setText(favorite.getName());
      holder.icon.setOnClickListener(new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
          RedirectHelper.startUserInfo(context, JUMPHelper.safeParseInt(favorite.getId()));//进入联系人详情
        }
      });
    }
  }

  /**
   * Builds a new dialog on each open and stores it before showing it, because the listener
   * dismisses through operationDialog.
   */
  private void showOperationDialog(final YYFavoriteList.Favorite favorite, final int position) {
    operationDialog = new FavoriteOperationDialog(context, favorite, new AntiFastClickListener() {
      @Override
      protected void onValidClick(View v) {
        // One listener serves all four dialog buttons and tells them apart by the clicked view's
        // id.
        switch (v.getId()) {
          case R.id.dialog_cancel:
            operationDialog.dismissDialog();
            break;
          case R.id.dialog_share:
            shareFavorite(favorite);
            operationDialog.dismissDialog();
            break;
          case R.id.dialog_fav:
            // Cancelling sends the parsed favorite id and object id; the dialog is dismissed at
            // once, without waiting for the reply.
            FavoriteManager.getInstance().deleteFavorite(JUMPHelper.safeParseInt(favorite.getFavoriteId()), JUMPHelper.safeParseInt(favorite.getObjId()), new YYIMSimpleCallBack() {

              @Override
              public void onSuccess(Object result) {
                // The result is cast to BaseRespBean; removing the row is left to whoever receives
                // the posted event.
                onCancelSuccess((BaseRespBean) result);
              }

              public void onCancelSuccess(BaseRespBean result) {
                super.onSuccess(result);
                ((Activity) context).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // This runs through runOnUiThread, which needs the adapter's context to be an
                    // Activity; subscribers get type 1 with the favorite id, and a toast then
                    // confirms the cancel.
                    FavoriteUpdateEvent favoriteUpdateEvent = new FavoriteUpdateEvent();
                    favoriteUpdateEvent.setType(1);
                    favoriteUpdateEvent.setFavId(favorite.getFavoriteId());
                    EventBus.getDefault().post(favoriteUpdateEvent);
                    ToastUtil.showShort(context, context.getString(R.string.favorite_cancel_success));
                  }
                });
              }
            });
            operationDialog.dismissDialog();
            break;
          case R.id.dialog_copy:
            // The dialog offers copy only for text favorites; it copies the message text and
            // leaves the dialog open.
            IMHelper.copy(favorite.getFavoriteExtra().getMessageContent().getMessage(), context);
            ToastUtil.showShort(context, context.getString(R.string.im_copy_clip_sucess));
            break;
        }
      }
    });
    operationDialog.showDialog();
  }

  /**
   * Feed favorites go to ShareActivity as a send intent carrying the content, a source label from
   * baseJob's getQzShortName, a formatted title, an optional image, a detail link and the object
   * id. Every other kind forwards its stored message content with SHARE_MARK 9.
   */
  private void shareFavorite(YYFavoriteList.Favorite favorite) {
    if (JUMPHelper.safeParseInt(favorite.getFavType()) == FavoriteManager.FavType.feed.ordinal()) {
      Intent intent = new Intent();
      intent.setClass(context, ShareActivity.class);
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("share");

      intent.putExtra(Intent.EXTRA_TEXT, favorite.getContent());

      BaseJob baseJob = favorite.getFavoriteExtra().getBaseJob();
      intent.putExtra("extra_from_name", "来自" + baseJob.getQzShortName());
      intent.putExtra(Intent.EXTRA_TITLE, String.format(context.getString(R.string.feed_content_view_share), favorite.getFavName()));

      // Only the first image's path is attached, and only when the job has a non-empty image list.
      if (baseJob.getFiles() != null && baseJob.getFiles().getImage() != null && baseJob.getFiles().getImage().size() > 0) {
        intent.putExtra("EXTRA_IMG", baseJob.getFiles().getImage().get(0).getFilepath());
      }
      // The detail link embeds the favorite's object id, which is also sent as extra_from_id.
      intent.putExtra("EXTRA_URL", "esn://app.example/feedDetail?id=" + favorite.getObjId());
      intent.putExtra("extra_from_id", favorite.getObjId());
      context.startActivity(intent);
    }
    else {
      Intent intent = new Intent(context, ShareActivity.class);
      intent.putExtra("SHARE_MARK", 9);
      intent.putExtra("MESSAGE_CONTENT_MARK", favorite.getFavoriteExtra().getMessageContent());
      context.startActivity(intent);
    }
  }

  /**
   * Maps the row type to its strategy; any type not listed here, including undefind, falls through
   * to UndefinedAdapter.
   */
  private BaseFavoriteRowAdapter createRowAdapter(YYFavoriteList.Favorite favorite) {
    int favType = FavoriteRowEnum.getBaseFavoriteType(favorite);
    //微博
    if (favType == FavoriteRowEnum.feed.ordinal()) {
      return new FeedFavoriteAdapter(context);
    }
    //图片
    else if (favType == FavoriteRowEnum.image.ordinal()) {
      return new ImageAdapter(context);
    }
    //gif
    else if (favType == FavoriteRowEnum.gifImage.ordinal()) {
      return new GifAdapter(context);
    }
    //较长图片
    else if (favType == FavoriteRowEnum.bigWidthImage.ordinal()) {
      return new WideImageAdapter(context);
    }
    //较高图片
    else if (favType == FavoriteRowEnum.bigHeightImage.ordinal()) {
      return new TallImageAdapter(context);
    }
    //语音
    else if (favType == FavoriteRowEnum.audio.ordinal()) {
      return new AudioFavoriteAdapter(context);
    }
    //视频
    else if (favType == FavoriteRowEnum.video.ordinal()) {
      return  new VideoAdapter(context);
    }
    //链接
    else if (favType == FavoriteRowEnum.link.ordinal()) {
      return  new LinkFavoriteAdapter(context);
    }
    //文本
    else if (favType == FavoriteRowEnum.txt.ordinal()) {
      return  new TextFavoriteAdapter(context);
    }
    //文件
    else if (favType == FavoriteRowEnum.file.ordinal()) {
      return new FileAdapter2(context);
    }
    //聊天记录
    else if (favType == FavoriteRowEnum.combine.ordinal()) {
      return  new CombineFavoriteAdapter(context);
    }
    //名片
    else if (favType == FavoriteRowEnum.card.ordinal()) {
      return  new CardFavoriteAdapter(context);
    }
    else if (favType == FavoriteRowEnum.location.ordinal()) {
      return new LocationFavoriteAdapter(context);
    }
    return new UndefinedAdapter(context);
  }
}
