/*
 * Shows favorites that hold an app-business link as a row with a keyword-highlighted title, an
 * icon and a tap action. createView inflates the row once and stores a LinkViewHolder as the
 * view's tag. bindView reads that tag back, fills the views from the business entity in the
 * favorite's message content, and sets a click listener that routes by the entity's extend type.
 * One AvatarManager, built in the constructor, loads the icon for every row. If binding throws,
 * the exception is logged and the row is reset through clearRow, the same reset used when the
 * favorite has no link data.
 */
package com.selrivo.youpu.fav.adapter.link;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.YMStringUtils;

public class LinkFavoriteAdapter extends BaseFavoriteRowAdapter {

    /**
     * Built once from the constructor's context and reused for every row's remote icon load.
     */
    private final AvatarManager avatarManager;

    public LinkFavoriteAdapter(Context context) {
        super(context);
        this.avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled view keeps its holder tag, so bindView
        // can rely on getTag for views made here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_link_item, parent, false);
            convertView.setTag(new LinkViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void bindView(View view, final YYFavoriteList.Favorite favorite) {
        try {
            Object obj = view.getTag();
            // A view that createView did not build carries no LinkViewHolder tag and is left
            // unchanged.
            if (obj instanceof LinkViewHolder) {
                final LinkViewHolder holder = (LinkViewHolder) obj;

                YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
                // The extend string must be non-empty before the business entity is read. Rows
                // that fail this check have their text, icon and click listener cleared.
                if (favoriteExtra != null
                        && favoriteExtra.getMessageContent() != null
                        && !TextUtils.isEmpty(favoriteExtra.getMessageContent().getExtend())) {
                    final YYAppBusinessEntity entity = favoriteExtra.getMessageContent().getYyAppBusinessEntity();
                    // initStyle gets the adapter's keyword and the blue_normal colour, so the
                    // search term is highlighted in the title.
                    holder.shareName.setText(YMStringUtils.initStyle(entity.getTitle(), keyword, getContext().getResources().getColor(R.color.blue_normal)));
                    // An empty or null icon shows the bundled default. Otherwise the shared
                    // AvatarManager loads the icon into the same ImageView, replacing whatever a
                    // recycled row showed.
                    if (TextUtils.isEmpty(entity.getIcon())){
                        holder.shareIcon.setImageResource(R.drawable.im_share_default_icon);
                    }else{
                        avatarManager.loadAvatarOnRoute(new ImageLoadEntity(entity.getIcon()), AvatarType.image, holder.shareIcon);
                    }
                    // A new listener is set on every bind, so a recycled row never opens the
                    // previous favorite's entity.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if(entity.getExtend_type().equals("schemeMessage")){
                                // Scheme messages open through the app-business router, which
                                // receives the whole entity.
                                AppBusinessUIRouter.getInstance().viewPageOnRouter(getContext(),entity);
                            }else if(entity.getExtend_type().equals("lightAppMessage")){
                                ((MFragmentActivity)getContext()).showProgressDialog("");
                                // Light-app messages first request a third-party app URL for the
                                // entity's url and group id. The progress dialog shown before the
                                // request is dismissed in both onSuccess and onError, so it closes
                                // whichever way the call ends.
                                ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(entity.getQz_id()),entity.getUrl(),new YYIMSimpleCallBack(){
                                    @Override
                                    public void onSuccess(Object url){
                                        // The callback result is cast to String and opened as a
                                        // web page.
                                        openPage((String)url);
                                    }

                                    public void openPage(String url){
                                        ((MFragmentActivity)getContext()).dismissProgressDialog();
                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(),url,-1,-1);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        ((MFragmentActivity)getContext()).dismissProgressDialog();
                                        super.onError(errorCode, errorMsg);
                                    }
                                });
                            }else{
                                // Any other extend type opens a business web view titled with the
                                // entity's title at the entity's url.
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(getContext(),entity.getTitle(),entity.getUrl(),entity);
                            }

                        }
                    });
                } else {
                    // Rows without link data are reset rather than left with a recycled row's
                    // title, icon and tap.
                    clearRow(holder);
                }
            }
        }catch (Exception e){
            // The stack trace is logged. The row is then reset so a half-bound recycled view does
            // not mix data from two favorites.
            Log.e("LinkFavoriteAdapter", "bindView failed", e);
            if (view.getTag() instanceof LinkViewHolder) {
                clearRow((LinkViewHolder) view.getTag());
            }
        }
    }

    /**
     * Resets a row to its empty state: blank title, default icon and no click listener, so a tap
     * does nothing.
     */
    private void clearRow(LinkViewHolder holder) {
        holder.shareName.setText("");
        holder.shareIcon.setImageResource(R.drawable.im_share_default_icon);
        holder.container.setOnClickListener(null);
    }

}
