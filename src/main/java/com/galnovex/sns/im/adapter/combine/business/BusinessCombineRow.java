/*
 * Renders BUSINESS messages, the text messages whose extend type is shareMessage, schemeMessage or
 * lightAppMessage, as a card with icon, title and content. getView inflates the layout once and
 * tags it with a BusinessCombineHolder. bindView fills that holder and sets a click handler that
 * routes by extend type to a resolved web page, a scheme page router or a business web view.
 */
package com.galnovex.sns.im.adapter.combine.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.IMHelper;

public class BusinessCombineRow extends BaseCombineRow{

    private final AvatarManager avatarManager;

    public BusinessCombineRow(Context context) {
        super(context);
        // Icons are rounded with a radius from the avatar width dimension; unlike the adapter's
        // manager, no default user icon is set.
        avatarManager = new AvatarBuild(context).setAvatarRadius((int) getContext().getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_business_item,parent,false);
            convertView.setTag(new BusinessCombineHolder(convertView));
        }
        return convertView;
    }

    @Override
    public View bindView(View view, YYCombineMessage yyMessage) {
        Object tag = view.getTag();
        // A tag of any other holder type leaves the view untouched.
        if (tag instanceof BusinessCombineHolder) {
            BusinessCombineHolder holder = (BusinessCombineHolder) tag;
            // Without content or extend data there is nothing to show, so the row is returned
            // without setting text, icon or listener.
            if(yyMessage.getMessageContent() == null || TextUtils.isEmpty(yyMessage.getMessageContent().getExtend())){
                return view;
            }
            
            final YYAppBusinessEntity businessEntity = yyMessage.getMessageContent().getYyAppBusinessEntity();
            holder.shareTitle.setText(businessEntity.getTitle());
            holder.shareContent.setText(businessEntity.getContent());
            // An empty or null icon URL uses the bundled default share icon instead of a network
            // load.
            if (TextUtils.isEmpty(businessEntity.getIcon())) {
                holder.shareIcon.setImageResource(R.drawable.im_share_default_icon);
            } else {
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(businessEntity.getIcon()), AvatarType.image, holder.shareIcon);
            }
            
            // A new listener replaces any earlier one on a recycled row, so a click acts on the
            // message just bound.
            holder.container.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A light app needs a resolved URL first. A progress dialog is shown, the
                    // router is asked for the URL using the qz id and the message URL, and the
                    // dialog is dismissed on both success and error. The cast requires the context
                    // to be an MFragmentActivity.
                    if(businessEntity.getExtend_type().equals("lightAppMessage")){
                        ((MFragmentActivity)getContext()).showProgressDialog("");
                        ESNUIRouter.getInstance().getThridAppUrl(IMHelper.getQzid(businessEntity.getQz_id()),  businessEntity.getUrl(),new YYIMSimpleCallBack<String>() {
                            
                            @Override
                            public void onSuccess(String url) {
                                ((MFragmentActivity)getContext()).dismissProgressDialog();
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(), url, -1, -1);
                            }
                            @Override
                            public void onError(int code, String message) {
                                ((MFragmentActivity)getContext()).dismissProgressDialog();
                                super.onError(code, message);
                            }
                        });
                    }else if(businessEntity.getExtend_type().equals("schemeMessage")){
                        // Scheme messages are handed whole to the page router.
                        AppBusinessUIRouter.getInstance().viewPageOnRouter(getContext(), businessEntity);
                    }else{
                        // Every other extend type, including shareMessage, opens the business web
                        // view with the title and URL.
                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebView(getContext(),  businessEntity.getTitle(), businessEntity.getUrl(),businessEntity);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getRowType() {
        return CombineMessageEnum.BUSINESS.ordinal();
    }

}
