/*
 * Builds Universal Image Loader display-option presets and helpers that load images into
 * ImageViews. It also has two plain HttpURLConnection routines: one copies a URL's bytes into a
 * stream, the other posts a local file as multipart form data. initImageLoader must run before any
 * method that loads through ImageLoader.getInstance(), because it installs the singleton's
 * configuration, caches and default options. Many option factories start from two private builders
 * that fix placeholders, caching, RGB_565 decoding and EXACTLY scaling. The public presets differ
 * in placeholder source, caching, EXIF handling and displayer, and the rounded ones use the nested
 * SquareRoundedBitmapDisplayer, which center-crops non-square bitmaps before rounding.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.view.TextDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; loader state lives in the
 * ImageLoader singleton configured by initImageLoader.
 */
public class ImageLoaderUtil {

    /**
     * Builds the options that initImageLoader installs as the loader's defaults. defaultImage
     * shows while loading and for an empty URI, but no failure image is set. Returns null when
     * context is null.
     */
    public static DisplayImageOptions getDefaultImageOptions(Context context, int defaultImage, int dimen) {
        DisplayImageOptions opts = null;
        if (null != context) {
            // The cast binds before the division, so the dimension is truncated to whole pixels
            // and then halved with integer division: 45.5px gives 45, then a radius of 22.
            int round = (int) context.getResources().getDimension(dimen) / 2;
            // resetViewBeforeLoading clears the target view before each load, so it does not keep
            // showing its previous image while the new one arrives.
            opts = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    // 设置图片的解码类型
                    .imageScaleType(ImageScaleType.EXACTLY)
                    // 设置图片的解码配置
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SquareRoundedBitmapDisplayer(round))
                    .build();
        }
        return opts;

    }

    /**
     * Plain options with the ad_bg resource as the loading, empty-URI and failure image.
     */
    public static DisplayImageOptions getCommonSimpleDisplayImageOptions() {
        return getSimpleDisplayImageOptions(R.drawable.ad_bg);
    }

    /**
     * 此方法在支持圆形的情况不使用，只是一般的图片
     */
    public static DisplayImageOptions getSimpleDisplayImageOptions(int defaultImage) {
        // Caching, EXIF handling, RGB_565 decoding and EXACTLY scaling all come from
        // getCommonDisplayImageOptionsBuilder; only the placeholder and displayer vary.
        return getDisplayImageOptions(defaultImage, new SimpleBitmapDisplayer());
    }

    public static DisplayImageOptions getDisplayImageOptions(int defaultImage, BitmapDisplayer display) {
        return getCommonDisplayImageOptionsBuilder(defaultImage, display).build();
    }

    /**
     * Same shared builder with icon_default_translate as the placeholder for loading, empty URI
     * and failure.
     */
    public static DisplayImageOptions getNoDefaultImageOption() {
        return getCommonDisplayImageOptionsBuilder(R.drawable.icon_default_translate, new SimpleBitmapDisplayer()).build();
    }

    /**
     * 获取圆角图片
     */
    public static DisplayImageOptions getSquareRoundedDisplayImageOptions(int defaultImage, int _round) {
        // Unlike the Context overload, _round is used as given in pixels, and no empty-URI image,
        // failure image or view reset is set.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SquareRoundedBitmapDisplayer(_round)).build();
    }

    /**
     * Returns null when context is null. The placeholder is wrapped in a RoundedDrawable with the
     * same half-dimension radius and zero margin as the displayer, so loading and empty-URI states
     * match the rounded result. The placeholder is not cropped to a square the way loaded images
     * are.
     */
    public static DisplayImageOptions getSquareRoundedDisplayImageOptions(Context context, int defaultImage, int dimen) {
        DisplayImageOptions opts = null;

        if (null != context) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImage);
            int round = (int) context.getResources().getDimension(dimen) / 2;
            RoundedBitmapDisplayer.RoundedDrawable rDrawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, round, 0);

            opts = new DisplayImageOptions.Builder()
                    .showImageOnLoading(rDrawable)
                    .showImageForEmptyUri(rDrawable)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    // 设置图片的解码类型
                    .imageScaleType(ImageScaleType.EXACTLY)
                    // 设置图片的解码配置
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SquareRoundedBitmapDisplayer(round))
                    .build();
        }

        return opts;
    }

    /**
     * Chooses the circular placeholder from obj. A Bitmap is used as is, and a non-empty String
     * goes to AvatarUtil.createDefaultUserBitmap. An empty String, null or any other type falls
     * back to avatar_default, so context must be non-null on those paths. One CircleDrawable
     * serves loading, empty URI and failure, and the displayer uses the same white border of
     * borderSize, so placeholder and loaded image get matching outlines.
     */
    public static DisplayImageOptions getSquareCircleDisplayImageOptionsOnError(Context context, Object obj, int borderSize) {
        Bitmap rDrawable = null;
        if (obj instanceof Bitmap) {
            rDrawable = (Bitmap) obj;
        } else if (obj instanceof String) {
            Bitmap name = TextUtils.isEmpty((String) obj) ? BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.avatar_default)
                    : AvatarUtil.createDefaultUserBitmap(null == obj ? "" : String.valueOf(obj));
            rDrawable = name;
        } else {
            rDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default);
        }
        CircleBitmapDisplayer.CircleDrawable drawable = new CircleBitmapDisplayer.CircleDrawable(rDrawable, Color.WHITE, borderSize);
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, borderSize)).build();
    }

    /**
     * Same choice of placeholder as getSquareCircleDisplayImageOptionsOnError, with these
     * differences: the fallback is muc_single_user_default and type is passed on to AvatarUtil.
     * The placeholder is a plain BitmapDrawable, EXIF handling is off and SimpleBitmapDisplayer is
     * used, so neither placeholder nor loaded image is reshaped.
     */
    public static DisplayImageOptions getMucUserDisplayImageOptionsOnError(Context context, Object obj, AvatarUtil.Type type) {
        Bitmap rDrawable = null;
        if (obj instanceof Bitmap) {
            rDrawable = (Bitmap) obj;
        } else if (obj instanceof String) {
            Bitmap name = TextUtils.isEmpty((String) obj) ? BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.muc_single_user_default)
                    : AvatarUtil.createDefaultUserBitmap(null == obj ? "" : String.valueOf(obj), type);
            rDrawable = name;
        } else {
            rDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.muc_single_user_default);
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), rDrawable);
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable).resetViewBeforeLoading(true).delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Memory and disk caching are both off, so every display fetches and decodes the icon again;
     * defaultImage covers loading, empty URI and failure.
     */
    public static DisplayImageOptions getSimpleMucMemberIconDisplay(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()) // 图片显示方式
                .build();
    }

    /**
     * A Bitmap obj is used as is. A String goes to AvatarUtil.createDefaultUserBitmap, and any
     * other value uses AvatarUtil's bitmap for an empty string. No displayer or failure image is
     * set, so the builder's default displayer applies. EXACTLY_STRETCHED lets the decoded image be
     * scaled up as well as down to the target size.
     */
    public static DisplayImageOptions getStretchedDisplayImageOptions(Object obj) {
        Bitmap temp = null;
        if (obj instanceof Bitmap) {
            temp = (Bitmap) obj;
        } else if (obj instanceof String) {
            temp = AvatarUtil.createDefaultUserBitmap(null == (String) obj ? "" : String.valueOf((String) obj));

        } else {
            temp = AvatarUtil.createDefaultUserBitmap("");
        }
        BitmapDrawable drawable = new BitmapDrawable(temp);
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 该方法是设置是否把图片拉伸至ImageView的大小
                .build();
    }

    /**
     * Decodes drawableIcon and rounds it with half the truncated dimension as corner radius and
     * zero margin; context must be non-null. Example: a 48px dimension gives radius 24, which on a
     * 48px square bitmap rounds it into a circle.
     */
    public static RoundedBitmapDisplayer.RoundedDrawable getRoundedDrawable(Context context, int drawableIcon, int dimen) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableIcon);
        int round = (int) context.getResources().getDimension(dimen) / 2;
        return new RoundedBitmapDisplayer.RoundedDrawable(bitmap, round, 0);
    }

    /**
     * The placeholder is a RoundedDrawable built with half the dimension as radius, while loaded
     * images go through a borderless CircleBitmapDisplayer. displayUserIcon builds these options
     * on every call.
     */
    public static DisplayImageOptions getCircleDisplayImageOptions(Context context, int defaultImage, int dimen) {
        RoundedBitmapDisplayer.RoundedDrawable rDrawable = getRoundedDrawable(context, defaultImage, dimen);

        return new DisplayImageOptions.Builder()
                .showImageOnLoading(rDrawable)
                .showImageForEmptyUri(rDrawable)
                .showImageOnFail(rDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * Shared builder with a borderless CircleBitmapDisplayer; getAvatarCircleDisplayImageOptions
     * calls it with avatar_default.
     */
    public static DisplayImageOptions getCircleDisplayImageOptions(int defaultImage) {
        return getDisplayImageOptions(defaultImage, new CircleBitmapDisplayer());
    }

    public static DisplayImageOptions getAvatarCircleDisplayImageOptions() {
        return getCircleDisplayImageOptions(R.drawable.avatar_default);
    }


    /**
     * No placeholder is set and caching stays at the builder's default of off, so nothing is shown
     * while loading and each display loads again.
     */
    public static DisplayImageOptions getSimpleNoLoadingDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build(); // 图片显示方式
    }

    /**
     * The default image covers all three states, both caches are on, and EXACTLY_STRETCHED scales
     * to the view size with the builder's default displayer.
     */
    public static DisplayImageOptions getStretchedDisplayImageOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)

                .cacheInMemory(true)

                .cacheOnDisk(true)

                .considerExifParams(true)

                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 该方法是设置是否把图片拉伸至ImageView的大小

                .build();
    }

    /**
     * Same as the single-argument version, but the caller picks the decode config. RGB_565 uses
     * two bytes per pixel and drops alpha, while ARGB_8888 uses four and keeps it, so a 100x100
     * image takes 20000 versus 40000 bytes.
     */
    public static DisplayImageOptions getStretchedDisplayImageOptions(int defaultImage, Bitmap.Config config) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)

                .cacheInMemory(true)

                .cacheOnDisk(true)

                .considerExifParams(true)

                // 设置图片的解码配置
                .bitmapConfig(config)

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 该方法是设置是否把图片拉伸至ImageView的大小

                .build();
    }

    /**
     * Neither memory nor disk cache is used, so every display downloads and decodes again, with
     * icon_default_image as the placeholder.
     */
    public static DisplayImageOptions getStretchedDisplayImageOptions2() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_image)
                .showImageForEmptyUri(R.drawable.icon_default_image)
                .showImageOnFail(R.drawable.icon_default_image)

                .cacheInMemory(false)

                .cacheOnDisk(false)

                .considerExifParams(true)

                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 该方法是设置是否把图片拉伸至ImageView的大小

                .build();
    }

    /**
     * Only the memory cache is skipped; the disk cache stays on, so a repeat display decodes again
     * from disk instead of downloading.
     */
    public static DisplayImageOptions getStretchedNoCacheDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_image)
                .showImageForEmptyUri(R.drawable.icon_default_image)
                .showImageOnFail(R.drawable.icon_default_image)

                .cacheInMemory(false)

                .cacheOnDisk(true)

                .considerExifParams(true)

                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 该方法是设置是否把图片拉伸至ImageView的大小

                .build();
    }

    /**
     * The extra bitmapConfig and imageScaleType calls repeat what the shared builder already set,
     * so the result equals that builder's output with ad_bg and a simple displayer.
     */
    public static DisplayImageOptions getCommon565SimpleDisplayImageOptions() {
        return getCommonDisplayImageOptionsBuilder(R.drawable.ad_bg, new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Differs from getCommon565SimpleDisplayImageOptions only by using
     * getCommonDisplayImageOptionsBuilder2, which ignores EXIF orientation; the three URL helpers
     * below load with these options.
     */
    public static DisplayImageOptions getCommonDisplayImageOptions() {
        return getCommonDisplayImageOptionsBuilder2(R.drawable.ad_bg, new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Identical to getCommonDisplayImageOptionsBuilder except that considerExifParams is false, so
     * orientation tags in the file are not applied when decoding. The builder is returned unbuilt
     * so callers can override settings before build().
     */
    private static DisplayImageOptions.Builder getCommonDisplayImageOptionsBuilder2(int defaultImage, BitmapDisplayer display) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(display);
    }

    /**
     * defaultImage covers loading, empty URI and failure. Both caches are on, EXIF orientation is
     * applied, and images decode as RGB_565 scaled EXACTLY to the target size.
     */
    private static DisplayImageOptions.Builder getCommonDisplayImageOptionsBuilder(int defaultImage, BitmapDisplayer display) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(display);
    }

    /***
     * 通过imageloader加载图片
     */
    public static void setImageByUrl(String pic, final ImageView ivImage, final int color, final float radius, final Drawable defaultDrawable) {
        // Filled, rounded background shown behind defaultDrawable while loading or after a
        // failure; color and radius are reused below for the loaded image's border.
        final GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setCornerRadius(radius);
        gd.setColor(color);
        // loadImage is not bound to ivImage, so the loader draws nothing into it; each callback
        // sets the view itself, and the listener keeps ivImage referenced until the load ends.
        ImageLoader.getInstance().loadImage(pic, getCommonDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure shows the same placeholder and background as the start of the load.
                ivImage.setImageDrawable(defaultDrawable);
                ivImage.setBackgroundDrawable(gd);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ivImage.setImageDrawable(defaultDrawable);
                ivImage.setBackgroundDrawable(gd);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageViewAware imageViewAware;
                // A null bitmap is handled like a failure. Otherwise the image becomes a
                // CircleDrawable with stroke color color and stroke width radius, and the
                // background set in onLoadingStarted is left behind it.
                if (loadedImage != null) {
                    imageViewAware = new ImageViewAware(ivImage);
                    imageViewAware.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(loadedImage, color, radius));
                } else {
                    ivImage.setImageDrawable(defaultDrawable);
                    ivImage.setBackgroundDrawable(gd);
                }
            }
        });
    }

    /**
     * 设置头像图片,不需要变成圆角
     */
    public static void setProfilePhotoImageByUrl(String pic, final ImageView ivImage, final int color, final float radius, final Drawable defaultDrawable) {
        final GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setCornerRadius(radius);
        gd.setColor(color);
        ImageSize imageSize = new ImageSize(0, 0);//设置头像图片大小
        // The bitmap is delivered to a NonViewAware instead of ivImage, so the loader neither
        // draws into the view nor ties the load to it; the callbacks copy the result in.
        NonViewAware memoryCacheImageViewAware = new NonViewAware(imageSize, ViewScaleType.FIT_INSIDE);
        ImageLoader.getInstance().displayImage(pic, memoryCacheImageViewAware, getCommonDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ivImage.setImageDrawable(defaultDrawable);
                ivImage.setBackgroundDrawable(gd);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ivImage.setImageDrawable(defaultDrawable);
                ivImage.setBackgroundDrawable(gd);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageViewAware imageViewAware;
                // Unlike setImageByUrl, the loaded bitmap is set unchanged, with no circle or
                // border, and the rounded background stays behind it.
                if (loadedImage != null) {
                    imageViewAware = new ImageViewAware(ivImage);
                    imageViewAware.setImageBitmap(loadedImage);
                } else {
                    ivImage.setImageDrawable(defaultDrawable);
                    ivImage.setBackgroundDrawable(gd);
                }
            }
        });
    }

    public static void setImageByUrl(String pic, final ImageView ivImage, final int color, final float radius, final String title, final int textSize) {
        // context is read from ivImage, so ivImage must be non-null before any loading starts.
        final Context context = ivImage.getContext();
        // The placeholder is a rounded rectangle with title drawn in it. textSize is a dimension
        // resource id read as pixels, and radius goes through Util.dip2px for the corner. This
        // variant sets no background drawable.
        final TextDrawable defaultDrawable = TextDrawable.builder().beginConfig().fontSize((int) context.getResources().getDimension(textSize)).endConfig()
                .buildRoundRect(title, color, Util.dip2px(context, radius));
        ImageLoader.getInstance().loadImage(pic, getCommonDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ivImage.setImageDrawable(defaultDrawable);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ivImage.setImageDrawable(defaultDrawable);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageViewAware imageViewAware;
                if (loadedImage != null) {
                    imageViewAware = new ImageViewAware(ivImage);
                    // The circle border uses the raw radius as stroke width, not the value passed
                    // through Util.dip2px.
                    imageViewAware.setImageDrawable(new CircleBitmapDisplayer.CircleDrawable(loadedImage, color, radius));
                } else {
                    ivImage.setImageDrawable(defaultDrawable);
                }
            }
        });
    }

    /**
     * Every int is a resource id. stringRes gives the text; colorRes and textColor give colors;
     * radiusDimenId and textSizeDimenId give dimensions truncated to pixels. The drawable is set
     * at once, with no loading involved.
     */
    public static void setImageViewText(ImageView iv, int stringRes, int colorRes, int radiusDimenId, int textColor, int textSizeDimenId) {
        Resources res = iv.getContext().getResources();
        iv.setImageDrawable(TextDrawable
                .builder()
                .beginConfig()
                .fontSize((int) res.getDimension(textSizeDimenId))
                .textColor(res.getColor(textColor))
                .endConfig()
                .buildRoundRect(res.getString(stringRes), res.getColor(colorRes),
                        (int) res.getDimension(radiusDimenId)));
    }

    /***
     * 通过imageloader加载图片
     */
    @Deprecated
    public static void displayImage(Context context, String url, ImageView iv) {
        // With no options passed, the loader uses the defaults installed by initImageLoader, that
        // is the rounded avatar_default options from getDefaultImageOptions.
        ImageLoader.getInstance().displayImage(url, iv);

    }

    /***
     * 通过imageloader加载图片,不显示加载中的图片
     */
    @Deprecated
    public static void displaySimpleImage(Context context, String url, ImageView iv) {
        // No placeholder and no caching, as built by getSimpleNoLoadingDisplayImageOptions.
        ImageLoader.getInstance().displayImage(url, iv, ImageLoaderUtil.getSimpleNoLoadingDisplayImageOptions());

    }

    public static void displayTabIcon(Context context, ImageView iv, String url) {
        // Tab icons use both caches but set no placeholder or view reset, so the view keeps its
        // current drawable until the icon arrives.
        ImageLoader.getInstance().displayImage(url, iv, ImageLoaderUtil.getTabIconDisplayImageOptions());

    }

    public static void displayUserIcon(Context context, ImageView iv, String url, int defaultImage, int dimen) {
        // context must be non-null, since getCircleDisplayImageOptions decodes the placeholder
        // through it on every call.
        ImageLoader.getInstance().displayImage(url, iv, ImageLoaderUtil.getCircleDisplayImageOptions(context,
                defaultImage, dimen));
    }

    /**
     * Decoding and caching only; no placeholder of any kind is configured.
     */
    public static DisplayImageOptions getTabIconDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                // 设置图片的解码配置
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Must run before any other method here that loads through ImageLoader.getInstance();
     * displaying through an uninitialized loader throws IllegalStateException.
     */
    public static void initImageLoader(Context context) {
        int defaultImage = R.drawable.avatar_default;
        DisplayImageOptions dio = getDefaultImageOptions(context, defaultImage, R.dimen.avatar_width);
        // The memory cache gets one eighth of the heap limit, for example 32 MB when maxMemory
        // reports 256 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        // Disk cache files go under the directory Util.getCacheDir returns for DIRECTORY_PICTURES,
        // each named by HashCodeFileNameGenerator from its URI's hash code.
        File cacheDir = Util.getCacheDir(context, Environment.DIRECTORY_PICTURES);
        com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache diskCache = new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        // Three loader threads run at priority 4, one below Thread.NORM_PRIORITY, and LIFO starts
        // the most recently queued request first. diskCacheSize is given as 256 * 1024 * 1024 =
        // 268435456 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(memoryCacheSize)
                .diskCache(diskCache).diskCacheSize(256 * 1024 * 1024).diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(dio).build();

        ImageLoader.getInstance().init(config);
    }

    /***
     * 获取正方形圆角 参数为圆角大小
     */
    public static class SquareRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

        public SquareRoundedBitmapDisplayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        public SquareRoundedBitmapDisplayer(int cornerRadiusPixels, int margin) {
            super(cornerRadiusPixels, margin);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Before rounding, a non-square bitmap is center-cropped to a square whose side is its
            // shorter edge, so a 400x300 bitmap becomes its central 300x300 region. A null or
            // already square bitmap passes through unchanged.
            if (bitmap != null && bitmap.getWidth() != bitmap.getHeight()) {
                int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, length, length);
            }
            super.display(bitmap, imageAware, loadedFrom);
        }
    }

    /***
     * 将url的内容写入输出流
     */
    public static boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        // Runs first, so the keep-alive property is already in place when the connection opens.
        disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(urlString);
            // Opening the connection and reading its input stream perform the request. A bad URL,
            // network error or HTTP error status, which getInputStream reports as an IOException,
            // jumps to the catch and returns false.
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            // Bytes are copied one at a time through 8 KB buffers on both sides, so most reads and
            // writes touch memory rather than the socket or the caller's stream.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Returning from the catch still runs the finally block, so on failure too the
            // connection is disconnected and the streams closed.
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    // Closing out flushes its buffer into outputStream and then closes
                    // outputStream, so the caller cannot write to that stream after this returns.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // A failure while closing is only printed and does not change the returned value.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 在旧版本系统上关闭HTTP连接复用
     */
    public static void disableConnectionReuseIfNecessary() {
        // FROYO is API 8. Below it, keep-alive is switched off through a system property that
        // applies to every HttpURLConnection in the process from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    // ----------------------文件上传模块--------------------------
    public static String uploadImage(String actionUrl, String paramsJson, String charset) {
        // A fresh random UUID per call is the multipart boundary, so the delimiter is unlikely to
        // occur inside the file bytes.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        String RESULT = "";
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000); // 读取超时时间
            conn.setConnectTimeout(10 * 1000); // 链接超时时间
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", charset); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            // paramsJson must parse as a JSON object, and a parse error reaches the outer catch
            // and returns null. Only its "file" key is read, as the path of the file to send.
            JSONObject params = new JSONObject(paramsJson);
            String filepath = params.optString("file");
            File file = new File(filepath);
            String filename = file.getName();
            String type = "image";
            // When the file does not exist, no body is written and the method returns null.
            if (file.exists()) {
                // Body layout for a file a.jpg, with B as the boundary and every line ending in
                // CRLF: --B, the type part header, a blank line, image; then --B, the img part
                // header with filename a.jpg and octet-stream type, a blank line, the file bytes
                // and CRLF; finally --B--.
                DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                // 传入类型
                sb.append("Content-Disposition: form-data; name=\"").append("type").append("\"").append(LINE_END)
                        .append(LINE_END);
                // writeBytes keeps only the low byte of each char, which writes these ASCII header
                // lines exactly.
                outputSteam.writeBytes(sb.toString());
                // URLEncoder.encode without a charset uses the platform default; the fixed value
                // image comes out unchanged.
                outputSteam.writeBytes(URLEncoder.encode(type) + LINE_END);

                // Unlike the writeBytes calls, this header is encoded by getBytes() in the
                // platform default charset, so a non-ASCII filename is sent in that encoding;
                // charset only appears as text in the Content-Type line.
                StringBuffer content = new StringBuffer();
                content.append(PREFIX)
                        .append(BOUNDARY)
                        .append(LINE_END).append("Content-Disposition: form-data; name=\"" + "img" + "\"; filename=\""
                                + filename + "\"" + LINE_END)
                        .append("Content-Type: application/octet-stream; charset=" + charset + LINE_END)
                        .append(LINE_END); // 空一行
                // 到文件的内容块
                outputSteam.write(content.toString().getBytes());
                // The file is streamed in 1024-byte chunks. The finally closes it even when a read
                // or write fails, and the rethrown IOException then reaches the outer catch, so
                // the method returns null.
                InputStream in = new FileInputStream(file);
                int bytes = 0;
                byte[] bufferOut = new byte[1024];
                try {
                    while ((bytes = in.read(bufferOut)) != -1) {
                        outputSteam.write(bufferOut, 0, bytes);
                    }
                } catch (IOException e) {
                    throw e;
                } finally {
                    in.close();
                }
                // This CRLF ends the file part, and the boundary written next carries the trailing
                // -- that ends the multipart body.
                outputSteam.write(LINE_END.getBytes());
                // 结束
                outputSteam.write((PREFIX + BOUNDARY + "--" + LINE_END).getBytes());

                // Flushing pushes the whole body out before getResponseCode waits for the server's
                // reply.
                outputSteam.flush();

                // Only status 200 returns the response body. Any other status returns the empty
                // RESULT, which callers can tell apart from the null returned for a missing file
                // or an exception.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    int ch;
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // Response bytes are collected and then decoded with charset.
                    while ((ch = is.read()) != -1) {
                        b.write(ch);
                    }
                    // An unknown charset name makes toString throw UnsupportedEncodingException,
                    // which the outer catch turns into a null result.
                    RESULT = b.toString(charset);
                    return RESULT;
                }
                return RESULT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
