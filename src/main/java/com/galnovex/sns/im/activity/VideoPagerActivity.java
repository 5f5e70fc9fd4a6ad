/*
 * Pages through video messages passed in the intent, starting at the one whose id matches
 * EXTRA_IMAGE_CURID, and plays only the selected page's local file. The adapter builds each page
 * once and keeps it in a position-keyed cache of soft references. The page listener uses that
 * cache to start the selected player and stop its neighbours. The first page starts playing on its
 * first scroll callback, because the listener is attached after the initial page is set and so
 * never hears that selection. A tap on a player stops it and closes the screen.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.ui.widget.photoview.PhotoViewPager;
import com.galnovex.sns.im.ui.widget.shortvideo.scalablevideoview.ScalableVideoView;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;

public class VideoPagerActivity extends BaseActivity {

    public static final String TAG = VideoPagerActivity.class.getSimpleName();

    public static final String EXTRA_IMAGE_CHATS = "EXTRA_IMAGE_CHATS";

    public static final String EXTRA_IMAGE_CURID = "EXTRA_IMAGE_CURID";

    private PhotoViewPager viewPager;

    private List<YYMessage> imageChats;

    private Integer curId;

    private AvatarManager avatarManager;

    /**
     * Pages by position, held softly so that memory pressure can reclaim them; destroyItem clears
     * an entry, after which a lookup returns null and the page is inflated again.
     */
    SparseArray<SoftReference<View>> viewCache = new SparseArray<>();

    /**
     * Guards the one-time start of the opening page's video in onPageScrolled.
     */
    private boolean isInit = false;

    private int curIndex = 0;

    public static void start(Activity activity, List<YYMessage> chats, Integer curId, View view) {
        Intent intent = new Intent(activity, VideoPagerActivity.class);
        intent.putExtra(VideoPagerActivity.EXTRA_IMAGE_CHATS, (Serializable) chats);
        intent.putExtra(VideoPagerActivity.EXTRA_IMAGE_CURID, curId);
        // The shared-element transition needs API 21 and a source view; without either, the screen
        // opens without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            ActivityOptions compat = ActivityOptions.makeSceneTransitionAnimation(activity, view, "shareVideo");
            activity.startActivity(intent, compat.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagepager);

        viewPager = (PhotoViewPager) findViewById(R.id.image_pager);
        imageChats = (List<YYMessage>) getIntent().getSerializableExtra(EXTRA_IMAGE_CHATS);
        // The int extra is boxed here so that equals can compare it with each message id; -1
        // remains when the extra is absent.
        curId = getIntent().getIntExtra(EXTRA_IMAGE_CURID, -1);
        curIndex = -1;
        for (int i = 0; i < imageChats.size(); i++) {
            YYMessage curMsg = imageChats.get(i);
            if (curId.equals(curMsg.get_id())) {
                curIndex = i;
                break;
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter());
        // When no id matched, curIndex stays -1 and the pager opens on page 0.
        viewPager.setCurrentItem(curIndex < 0 ? 0 : curIndex, false);

        avatarManager = new AvatarBuild(this).build();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Fires once, on the first scroll callback for the opening page; if no id matched,
                // curIndex is -1 and never equals a page index, so nothing starts here.
                if (!isInit && curIndex == i) {
                    View videoRoot = viewCache.get(i) == null ? null : viewCache.get(i).get();
                    if (videoRoot != null) {
                        final ScalableVideoView videoPlayer = (ScalableVideoView) videoRoot.findViewById(R.id.video_player);
                        startVideo(videoPlayer, imageChats.get(i).getRes_local());
                    }
                    isInit = true;
                }
            }

            @Override
            public void onPageSelected(int i) {
                View videoRoot = viewCache.get(i) == null ? null : viewCache.get(i).get();
                if (videoRoot != null) {
                    final ScalableVideoView videoPlayer = (ScalableVideoView) videoRoot.findViewById(R.id.video_player);
                    startVideo(videoPlayer, imageChats.get(i).getRes_local());
                }
                // Only adjacent pages are stopped; with i = 0 this asks for position -1, which has
                // no cache entry and does nothing.
                stopVideo(i - 1);
                stopVideo(i + 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private class ImagePagerAdapter extends PagerAdapter {


        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return imageChats != null ? imageChats.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A live cached view is still attached, because destroyItem clears the reference when
            // it removes the page, so it is returned without being added again.
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view == null) {
                view = initView(position);
                container.addView(view);
                VideoPagerActivity.this.viewCache.put(position, new SoftReference<>(view));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view != null) {
                container.removeView(view);
                // Clearing the reference rather than removing the key makes the next
                // instantiateItem see null and inflate a fresh page.
                VideoPagerActivity.this.viewCache.get(position).clear();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the messages and cached pages held by this screen before the base teardown
        // runs.
        if (imageChats != null) {
            imageChats.clear();
        }
        if (viewCache != null) {
            viewCache.clear();
        }
        viewCache = null;
        imageChats = null;
        super.onDestroy();
    }

    private View initView(final int position) {
        YYMessage message = imageChats.get(position);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_video, null);
        ScalableVideoView videoPlayer = (ScalableVideoView) view.findViewById(R.id.video_player);
        ImageView videoCover = (ImageView) view.findViewById(R.id.video_cover);
        ImageView videoPlayIcon = (ImageView) view.findViewById(R.id.video_play_icon);
        ImageView videoPlayFailed = (ImageView) view.findViewById(R.id.video_play_failed);

        // The failure icon shows when the message's local video file is missing; the cover still
        // loads from the local thumbnail path either way.
        if (!FileUtils.isFileExist(message.getRes_local())) {
            videoPlayFailed.setVisibility(View.VISIBLE);
        } else {
            videoPlayFailed.setVisibility(View.GONE);
        }

        avatarManager.loadAvatarOnRoute(new ImageLoadEntity(message.getRes_thumb_local()), AvatarType.image, videoCover);
        try {
            videoPlayer.setDataSource("");
        } catch (IOException e) {
        }

        // Stops this page's player before finishing, so playback ends with the screen.
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo(position);
                finish();
            }
        });
        return view;
    }


    /**
     * Sets the local path, loops, prepares and starts synchronously; any failure, including a
     * missing file, is logged and the player is hidden.
     */
    private void startVideo(final ScalableVideoView videoPlayer, String path) {
        try {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setDataSource(path);
            videoPlayer.setLooping(true);
            videoPlayer.prepare();
            videoPlayer.start();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            videoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the position has no live cached page; otherwise it hides the player and
     * stops it only if it is playing.
     */
    private void stopVideo(int position) {
        View videoRoot = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (videoRoot != null) {
            final ScalableVideoView videoPlayer = (ScalableVideoView) videoRoot.findViewById(R.id.video_player);
            videoPlayer.setVisibility(View.GONE);
            if (videoPlayer.isPlaying()) {
                videoPlayer.stop();
            }
        }
    }
}
