/*
 * Sorts a favorite into the row kinds the list can show and returns that constant's ordinal as the
 * list view type. Most kinds map one-to-one from the favorite's parsed type. Images are split
 * further into small gif, tall, wide or plain image, using the message's extension and size and
 * the compressed local file's dimensions. Types with no match become undefind, so the result is
 * always an ordinal of this enum.
 */
package com.selrivo.youpu.fav.adapter;

import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;

/**
 * @Description: 收藏adapter类型
 *
 */
public enum FavoriteRowEnum{
    feed,//微博
    image,//图片
    gifImage,//小gif
    bigHeightImage, //较高图片
    bigWidthImage,//较长图片
    audio,
    video,
    link, //连接
    txt, //文本
    file,//文件
    combine,//聊天记录
    card,//名片
    location,//地理位置
    /**
     * Constant order sets the view type numbers used by the list adapter, so reordering or
     * inserting constants changes the number each kind gets.
     */
    undefind;

    public static int getBaseFavoriteType(YYFavoriteList.Favorite favorite) {
        int favType = JUMPHelper.safeParseInt(favorite.getFavType());
        //微博
        if (favType == FavoriteManager.FavType.feed.ordinal()) {
            return FavoriteRowEnum.feed.ordinal();
        }
        //图片
        else if (favType == FavoriteManager.FavType.image.ordinal()) {
            // The size is read from the locally stored compressed file on every classification,
            // and the gif check below takes priority over it; the favorite extra is dereferenced
            // for every image favorite.
            Size size = LocalBigImageUtil.getImageSize(FavoriteManager.getInstance().getLocalFilePath(favorite, MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal()));
            YYMessageContent messageContent = favorite.getFavoriteExtra().getMessageContent();
            //gif图片
            if (messageContent != null && JUMPHelper.isGif(messageContent.getFileExtension())) {
                //小于512000字节的gif图片
                if (messageContent.getFileSize() < 512000) {
                    // A gif under 512000 bytes gets the gif row, while a larger one, such as
                    // 600000 bytes, falls back to a plain image row and is never classed as tall
                    // or wide.
                    return FavoriteRowEnum.gifImage.ordinal();
                }
                return FavoriteRowEnum.image.ordinal();
            }
            //较高图片
            else if (size.getWidth()!=0 && (float)size.getHeight()/size.getWidth() > 3) {
                // The ratio uses float division and must exceed 3: 100x400 gives 4 and is tall,
                // 300x900 gives exactly 3 and stays plain; the zero checks avoid dividing by zero
                // when no size could be read.
                return FavoriteRowEnum.bigHeightImage.ordinal();
            }
            //较长图片
            else if (size.getHeight() != 0 &&(float) size.getWidth() / size.getHeight() > 3) {
                // A 400x100 image gives a width-to-height ratio of 4 and gets the wide row.
                return FavoriteRowEnum.bigWidthImage.ordinal();
            }
            return FavoriteRowEnum.image.ordinal();
        }
        else if (favType == FavoriteManager.FavType.audio.ordinal()) {
            return FavoriteRowEnum.audio.ordinal();
        }
        else if (favType == FavoriteManager.FavType.video.ordinal()) {
            return FavoriteRowEnum.video.ordinal();
        }
        else if (favType == FavoriteManager.FavType.link.ordinal()) {
            return FavoriteRowEnum.link.ordinal();
        }
        else if (favType == FavoriteManager.FavType.txt.ordinal()) {
            return FavoriteRowEnum.txt.ordinal();
        }
        else if (favType == FavoriteManager.FavType.file.ordinal()) {
            return FavoriteRowEnum.file.ordinal();
        }
        else if (favType == FavoriteManager.FavType.combine.ordinal()) {
            return FavoriteRowEnum.combine.ordinal();
        }
        else if (favType == FavoriteManager.FavType.card.ordinal()) {
            return FavoriteRowEnum.card.ordinal();
        }
        else if (favType == FavoriteManager.FavType.location.ordinal()) {
            return FavoriteRowEnum.location.ordinal(); 
        }
        //其余类型当做默认
        return FavoriteRowEnum.undefind.ordinal();
    }
}
