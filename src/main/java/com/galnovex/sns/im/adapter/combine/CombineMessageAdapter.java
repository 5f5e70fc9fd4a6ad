/*
 * Feeds a ListView of combined chat messages by handing each row to a renderer chosen by
 * CombineMessageEnum.getBaseType. getItemViewType and getView use that same type, so a recycled
 * view passed back to getView was built by the same renderer and carries its holder tag. Renderers
 * are created lazily, one per type, and reused for every position of that type. After the renderer
 * binds its own content, bindCommonView fills the name, avatar and time views held in the shared
 * holder.
 */
package com.galnovex.sns.im.adapter.combine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.business.BusinessCombineRow;
import com.galnovex.sns.im.adapter.combine.business.CardCombineRow;
import com.galnovex.sns.im.adapter.combine.file.FileCombineRow;
import com.galnovex.sns.im.adapter.combine.image.BigHeightImageCombineRow;
import com.galnovex.sns.im.adapter.combine.image.BigWidthImageCombineRow;
import com.galnovex.sns.im.adapter.combine.image.GifImageCombineRow;
import com.galnovex.sns.im.adapter.combine.image.ImageCombineRow;
import com.galnovex.sns.im.adapter.combine.location.LocationCombineRow;
import com.galnovex.sns.im.adapter.combine.share.ShareCombineRow;
import com.galnovex.sns.im.adapter.combine.text.TextCombineRow;
import com.galnovex.sns.im.adapter.combine.undefine.UndefineCombieRow;
import com.galnovex.sns.im.adapter.combine.video.VideoCombineRow;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombineMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so a null list passed to the constructor still gives a count of zero.
     */
    private List<YYCombineMessage> list = new ArrayList<YYCombineMessage>();
    /**
     * One renderer per base type ordinal, filled on first use by getBaseMessageRow.
     */
    private Map<Integer, BaseCombineRow> rows = new HashMap<Integer, BaseCombineRow>();
    private final AvatarManager avatarManager;

    public CombineMessageAdapter(Context context, List<YYCombineMessage> list) {
        if (list != null) {
            this.list = list;
        }
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        // Avatars fall back to the default user icon and are rounded with a radius equal to the
        // chat photo icon size dimension, truncated to whole pixels.
        avatarBuild.setDefaultUserIcon().setAvatarRadius((int) context.getResources().getDimension(R.dimen.chat_item_photo_icon_size));
        avatarManager = avatarBuild.build();
    }

    public List<YYCombineMessage> getList() {
        return list;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setList(List<YYCombineMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Twelve enum constants give types 0 to 11, which is the range getBaseType returns, and
        // BaseAdapter needs every view type to be below this count.
        return CombineMessageEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to type 0 (TEXT) instead of throwing.
        return list.size()>position ? CombineMessageEnum.getBaseType(list.get(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YYCombineMessage yyMessage = list.get(position);
        BaseCombineRow baseMessageRow = getBaseMessageRow(yyMessage);
        if (null != baseMessageRow) {
            // The renderer inflates a new row only when convertView is null; otherwise it reuses
            // the view and relies on the holder in its tag.
            convertView = baseMessageRow.getView(convertView, parent);
            baseMessageRow.bindView(convertView, yyMessage);
            if(baseMessageRow.isBindCommonView()){
                // The cast requires every renderer that keeps the common views to tag its row with
                // a BaseCombineRowHolder subclass.
                bindCommonView(yyMessage, (BaseCombineRowHolder) convertView.getTag());
            }
        }
        return convertView;
    }
    
    private void bindCommonView(YYCombineMessage yyMessage,BaseCombineRowHolder holder){
        // Name and avatar are set only when a user is attached, and cleared otherwise. Layouts may
        // lack these views, hence the null checks.
        final YYUser user =  yyMessage.getUser();
        if(user != null){
            if(holder.name != null){
                holder.name.setText(user.getName());
            }
            
            if(holder.icon != null){
                holder.icon.setVisibility(View.VISIBLE);
                // Clicking the avatar opens that user's info page, with the id turned into an int
                // by JUMPHelper.safeParseInt.
                avatarManager.loadAvatarOnRoute(user, AvatarType.user, holder.icon);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RedirectHelper.startUserInfo(context, JUMPHelper.safeParseInt(user.getId()));
                    }
                });
            }
        } else {
            if(holder.name != null){
                holder.name.setText("");
            }
            if(holder.icon != null){
                // The listener is removed because a recycled row may still hold one that opens a
                // previous user's page.
                holder.icon.setOnClickListener(null);
                // INVISIBLE rather than GONE keeps the avatar's space in the row layout.
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }
        
        if(holder.time != null){
            holder.time.setText(TimeUtil.parseTimeDetail(yyMessage.getDateline()));
        }
    }

    /**
     * Looks up the cached renderer for the message's base type and creates and stores one on a
     * miss. For example, the first IMAGE message builds an ImageCombineRow that every later IMAGE
     * row reuses.
     */
    private BaseCombineRow getBaseMessageRow(YYCombineMessage yyMessage) {
        int baseType = CombineMessageEnum.getBaseType(yyMessage);
        BaseCombineRow baseRow = rows.get(baseType);
        if (baseRow == null) {
            baseRow = newBaseMessageRow(yyMessage);
            if (baseRow != null) {
                rows.put(baseType, baseRow);
            }
        }
        return baseRow;
    }

    /**
     * Maps a base type ordinal to a new renderer. Any type not listed, which here is only
     * undefine, gets an UndefineCombieRow, so this never returns null.
     */
    private BaseCombineRow newBaseMessageRow(YYCombineMessage yyMessage) {
        BaseCombineRow baseCombineRow;
        int baseType = CombineMessageEnum.getBaseType(yyMessage);

        if (baseType == CombineMessageEnum.TEXT.ordinal()) {
            baseCombineRow = new TextCombineRow(context);
        } else if (baseType == CombineMessageEnum.IMAGE.ordinal()) {
            baseCombineRow = new ImageCombineRow(context);
        } else if (baseType == CombineMessageEnum.BIG_HEIGHT_IMAGE.ordinal()) {
            baseCombineRow = new BigHeightImageCombineRow(context);
        } else if (baseType == CombineMessageEnum.BIG_WIDTH_IMAGE.ordinal()) {
            baseCombineRow = new BigWidthImageCombineRow(context);
        } else if (baseType == CombineMessageEnum.GIF_IMAGE.ordinal()) {
            baseCombineRow = new GifImageCombineRow(context);
        } else if (baseType == CombineMessageEnum.LOCATION.ordinal()) {
            baseCombineRow = new LocationCombineRow(context);
        } else if (baseType == CombineMessageEnum.FILE.ordinal()) {
            baseCombineRow = new FileCombineRow(context);
        } else if (baseType == CombineMessageEnum.SHARE.ordinal()) {
            baseCombineRow = new ShareCombineRow(context);
        } else if (baseType == CombineMessageEnum.VIDEO.ordinal()) {
            baseCombineRow = new VideoCombineRow(context);
        } else if (baseType == CombineMessageEnum.CARD.ordinal()) {
            baseCombineRow = new CardCombineRow(context);
        }else if (baseType == CombineMessageEnum.BUSINESS.ordinal()) {
            baseCombineRow = new BusinessCombineRow(context);
        } else {
            baseCombineRow = new UndefineCombieRow(context);
        }

        return baseCombineRow;
    }
}
