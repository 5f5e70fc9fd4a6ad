/*
 * Feeds a list view with the rows of an album wall, where each PictureWallEntity becomes one row
 * of up to four square thumbnails, a date heading and optional checkboxes. getView loads each
 * thumbnail through Glide from the URL built by getImageUrl. A tap goes through
 * strategyProcessClick: in select mode the listener decides whether that slot's checkbox flips,
 * and otherwise the image viewer opens with every attachment id across all entities. The date
 * heading shows only when a row starts on a different day from where the previous row ended, so
 * rows from one day share a single heading.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.UrlImageScrollActivty;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.PictureWallEntity;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.listener.ISelectListener;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PictureWallAdapter extends BaseAdapter {

    private Context context;

    /**
     * 相册
     */
    private List<PictureWallEntity> list = new ArrayList<PictureWallEntity>();

    private AvatarManager avatarManager;

    public void setSelectListener(ISelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * When null, or when isSelectMode returns false, taps open the viewer and all checkboxes stay
     * hidden.
     */
    private ISelectListener selectListener;

    public PictureWallAdapter(Context context) {
        this.context = context;
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarManager = avatarBuild.build();
    }

    public void setList(List<PictureWallEntity> list) {
        this.list = list;
    }

    public List<PictureWallEntity> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Sums the media counts of all entities; for example, entities holding 4, 2 and 3 images give
     * 9. Each entity's getMedia must return a non-null list.
     */
    public int getImageCount() {

        int totlaCount = 0;
        for (PictureWallEntity item : list) {

            int count = item.getMedia().size();
            totlaCount += count;
        }

        return totlaCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取图片地址
     */
    private String getImageUrl(String attachId) {

        final String url = IMHelper.getFullFilePath(attachId);

        if (url != null && url.startsWith(YYIMChatManager.getInstance().getYmSettings().getFileServer())) {
            Map<String, String> params = new HashMap<>();
            params.put("downloader", YYIMSessionManager.getInstance().getFullUserId());
            params.put("token", YYIMPreferenceConfig.getInstance().getString("TOKEN", ""));
            return UrlUtils.plusExtendUrlParam(url, params);
        }

        return url;

    }

    /**
     * 获取所有相片
     */
    private List<YYChatGroupMedias.Media> getMedias() {

        List<YYChatGroupMedias.Media> mediaList = new ArrayList<>();
        for (PictureWallEntity item : list) {

            List<YYChatGroupMedias.Media> medias = item.getMedia();
            for (YYChatGroupMedias.Media media : medias) {

                mediaList.add(media);
            }

        }

        return mediaList;
    }

    /**
     * 处理相片点击事件 策略
     *
     * @param media     目标相片
     * @param isChecked 确定是否勾选
     * @return 更改勾选状态
     */
    private boolean strategyProcessClick(YYChatGroupMedias.Media media, boolean isChecked) {
        boolean state = true;

        // 是否为选择模式
        if (selectListener != null && selectListener.isSelectMode()) {
            state = selectListener.onSelect(media, isChecked);
        } else {
            openImageViewPage(media);
            state = false;
        }

        return state;
    }

    /**
     * 打开图片查看页面
     *
     * @param media 目标文件
     */
    private void openImageViewPage(YYChatGroupMedias.Media media) {
        List<String> list = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < getMedias().size(); i++) {
            YYChatGroupMedias.Media model = getMedias().get(i);

            // equals is called on each stored attachment id, so every media in the list needs a
            // non-null id.
            if (model.getAttachId().equals(media.getAttachId())) {
                index = i;
            }

            list.add(model.getAttachId());
        }


        Intent intent = new Intent(context, UrlImageScrollActivty.class);
        // ArrayList is Serializable, so the cast lets the whole id list travel as one serializable
        // extra.
        intent.putExtra("EXTRA_IMAGE_CHATS", (Serializable) list);
        intent.putExtra("EXTRA_IMAGE_CURID", index);
        context.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHold is created once per inflated view and kept as its tag. Its thumbnail sizes
        // are fixed then, and later binds only change content, listeners and visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_wall_item, parent, false);
            convertView.setTag(new ViewHold(convertView));

        }

        PictureWallEntity entity = list.get(position);
        // Declared final so the click listeners below can capture it. Every bind replaces those
        // listeners, so a recycled view always acts on the media of the row it currently shows.
        final List<YYChatGroupMedias.Media> images = entity.getMedia();

        final ViewHold viewHold = (ViewHold) convertView.getTag();

        // Empty slots are made INVISIBLE rather than GONE so they keep their space and the
        // remaining thumbnails stay in their grid columns.
        if (images.size() >= 1) {
            Glide.with(context).load(getImageUrl(images.get(0).getAttachId()))
                    .dontTransform()
                    .placeholder(R.drawable.icon_default_image)
                    .into(viewHold.imageView1);
            viewHold.imageView1.setVisibility(View.VISIBLE);
        } else {
            viewHold.imageView1.setVisibility(View.INVISIBLE);
        }

        // Reads the current checkbox state and requests the opposite; for example, an unchecked
        // box requests true and becomes checked only if strategyProcessClick returns true.
        viewHold.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean tag = viewHold.checkBox1.isChecked();
                if (strategyProcessClick(images.get(0), !tag)) {
                    viewHold.checkBox1.setChecked(!tag);
                }

            }
        });

        if (images.size() >= 2) {
            Glide.with(context).load(getImageUrl(images.get(1).getAttachId()))
                    .dontTransform()
                    .placeholder(R.drawable.icon_default_image)
                    .into(viewHold.imageView2);
            viewHold.imageView2.setVisibility(View.VISIBLE);
        } else {
            viewHold.imageView2.setVisibility(View.INVISIBLE);
        }


        viewHold.imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean tag = viewHold.checkBox2.isChecked();
                if (strategyProcessClick(images.get(1), !tag)) {
                    viewHold.checkBox2.setChecked(!tag);
                }

            }
        });

        if (images.size() >= 3) {
            Glide.with(context).load(getImageUrl(images.get(2).getAttachId()))
                    .dontTransform()
                    .placeholder(R.drawable.icon_default_image)
                    .into(viewHold.imageView3);
            viewHold.imageView3.setVisibility(View.VISIBLE);
        } else {
            viewHold.imageView3.setVisibility(View.INVISIBLE);
        }

        viewHold.imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean tag = viewHold.checkBox3.isChecked();
                if (strategyProcessClick(images.get(2), !tag)) {
                    viewHold.checkBox3.setChecked(!tag);
                }

            }
        });

        if (images.size() >= 4) {
            Glide.with(context).load(getImageUrl(images.get(3).getAttachId()))
                    .dontTransform()
                    .placeholder(R.drawable.icon_default_image)
                    .into(viewHold.imageView4);
            viewHold.imageView4.setVisibility(View.VISIBLE);
        } else {
            viewHold.imageView4.setVisibility(View.INVISIBLE);
        }

        viewHold.imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean tag = viewHold.checkBox4.isChecked();
                if (strategyProcessClick(images.get(3), !tag)) {
                    viewHold.checkBox4.setChecked(!tag);
                }

            }
        });

        // The text is set on every bind, while the line below decides whether the heading is
        // visible.
        viewHold.date.setText(parseTimeSketchy(entity.getFirstTime()));

        // The first row always shows its date. A later row hides it when its first time falls on
        // the same day as the previous row's last time; for example, a row starting at 09:00 after
        // one ending at 18:00 the day before shows its heading.
        if (position == 0) {
            viewHold.date.setVisibility(View.VISIBLE);
        } else {
            PictureWallEntity preEntity = list.get(position - 1);

            if (IMHelper.isSameDayOfMillis(entity.getFirstTime(), preEntity.getLastTime())) {
                viewHold.date.setVisibility(View.GONE);
            } else {
                viewHold.date.setVisibility(View.VISIBLE);
            }

        }

        // Checked states are recomputed from the listener on every bind because a recycled view
        // still holds the previous row's checkbox states. Slots beyond the image count get an
        // unchecked, GONE box.
        if (selectListener != null && selectListener.isSelectMode()) {
            viewHold.checkBox1.setChecked(images.size() >= 1 && selectListener.isSelected(images.get(0)));
            viewHold.checkBox2.setChecked(images.size() >= 2 && selectListener.isSelected(images.get(1)));
            viewHold.checkBox3.setChecked(images.size() >= 3 && selectListener.isSelected(images.get(2)));
            viewHold.checkBox4.setChecked(images.size() >= 4 && selectListener.isSelected(images.get(3)));

            viewHold.checkBox4.setVisibility(images.size() >= 4 ? View.VISIBLE : View.GONE);
            viewHold.checkBox3.setVisibility(images.size() >= 3 ? View.VISIBLE : View.GONE);
            viewHold.checkBox2.setVisibility(images.size() >= 2 ? View.VISIBLE : View.GONE);
            viewHold.checkBox1.setVisibility(images.size() >= 1 ? View.VISIBLE : View.GONE);

        } else {
            // Outside select mode the boxes are only hidden and their checked state is left as it
            // was.
            viewHold.checkBox4.setVisibility(View.GONE);
            viewHold.checkBox3.setVisibility(View.GONE);
            viewHold.checkBox2.setVisibility(View.GONE);
            viewHold.checkBox1.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 获取日期与时间概述
     */
    private String parseTimeSketchy(long millisTime) {

        final Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millisTime);

        final SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.im_time_format), Locale.CHINA);
        return formatter.format(target.getTime());
    }

    /**
     * Caches the date heading and the four image and checkbox pairs of one row, and sizes the
     * thumbnails when it is created.
     */
    private class ViewHold {

        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView imageView4;

        public CheckBox checkBox1;
        public CheckBox checkBox2;
        public CheckBox checkBox3;
        public CheckBox checkBox4;

        public TextView date;

        public ViewHold(View parent) {


            date = (TextView) parent.findViewById(R.id.date);

            // Subtracts five spacings, one to the left of each of the four tiles plus one
            // trailing, and splits the rest into four. For example, a 1080 px screen with 8 px
            // spacing gives (1080 - 40) / 4 = 260 px, and integer division drops any remainder.
            int width = (DensityUtils.getScreenWidth(context) - (context.getResources().getDimensionPixelSize(R.dimen.album_photo_spacing) * 5)) / 4;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    width, width);
            // The spacing used as each tile's left and bottom margin is the same value that was
            // subtracted in the width calculation above.
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.album_photo_spacing);
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.album_photo_spacing);


            imageView1 = (ImageView) parent.findViewById(R.id.image1);
            imageView1.setLayoutParams(params);

            imageView2 = (ImageView) parent.findViewById(R.id.image2);
            imageView2.setLayoutParams(params);

            imageView3 = (ImageView) parent.findViewById(R.id.image3);
            imageView3.setLayoutParams(params);

            imageView4 = (ImageView) parent.findViewById(R.id.image4);
            imageView4.setLayoutParams(params);

            checkBox1 = (CheckBox) parent.findViewById(R.id.checkbox1);
            checkBox2 = (CheckBox) parent.findViewById(R.id.checkbox2);
            checkBox3 = (CheckBox) parent.findViewById(R.id.checkbox3);
            checkBox4 = (CheckBox) parent.findViewById(R.id.checkbox4);

        }
    }
}
