/*
 * A vertical LinearLayout that shows one item's attachments in four sections: an image grid, a
 * video grid, a voice list and a file list. setAllFile hands each list of a Files bundle to its
 * own setter, and each setter hides its section when the list is null or empty. The two grids pick
 * their column count and width from the item count and the view's inner width, so that work waits
 * for layout when the width is still 0. Voice adapter callbacks record the tapped clip under a
 * lock so playNextVoice can go on to the next unread clip. More than three files collapse behind a
 * toggle whose state lives on the stored Files object.
 */
package com.galnovex.chaoke.base.esn.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.attachment.adapter.ExpandableFileAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.ImageGridAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.VideoGridAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.VoiceAdapter;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.manager.VoiceManager;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentWithMutliAttachmentView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Zero-length array used only as a monitor; it guards mPlayingVoiceIndex, mUserSelectActionId
     * and mPlayingActionId, which the voice callbacks and playNextVoice read and write.
     */
    private final byte[] mPlayingVoiceIndexLock = new byte[0];

    private ExpandableFileAdapter fileAdapter;
    private ListView fileLv;
    private ListView mLvVoice;
    private VideoGridAdapter videoGridAdapter;
    private GridView videoGridView;
    private View fileExpandRl;
    private TextView fileExpandTv;
    private ImageView fileExpandIv;
    private RotateAnimation rotateAnimation;
    private RotateAnimation resetAnimation;

    private final String TAG = ContentWithMutliAttachmentView.class
            .getSimpleName();
    /**
     * Adapter position of the voice clip last selected or auto-advanced to; -1 means none, and
     * playNextVoice returns at once while it is negative.
     */
    private int mPlayingVoiceIndex = -1;
    private VoiceAdapter mVoiceAdapter;
    private ImageGridAdapter gridAdapter;
    private GridView gridView;
    /**
     * Action id of the clip the user tapped; an ended clip only triggers auto-advance when its id
     * matches both this and mPlayingActionId.
     */
    private String mUserSelectActionId;
    private String mPlayingActionId;
    /**
     * Last non-null bundle given to setAllFile; setFiles and onClick read and flip its file-list
     * expansion flag, so they rely on setAllFile having set it first.
     */
    private Files mAttaches;
    /**
     * Set from UserInfoManager in the constructor, may be replaced by setQz_id, and passed to
     * RedirectHelper.startDocView when a remote document is opened.
     */
    private int qz_id;
    /**
     * Read from the isChild XML attribute and handed to the voice and file adapters, so it must be
     * known before init creates them.
     */
    private boolean isChild = false;

    public void setQz_id(int qz_id) {
        this.qz_id = qz_id;
    }

    /**
     * The other constructors chain here; isChild and qz_id are read before init because init
     * passes isChild into the adapters. With null attrs the attribute falls back to false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ContentWithMutliAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        qz_id = UserInfoManager.getInstance().getQzId();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ContentWithMutliAttachmentView);
        isChild = typedArray.getBoolean(R.styleable.ContentWithMutliAttachmentView_isChild, false);
        typedArray.recycle();
        init(context);
    }

    public ContentWithMutliAttachmentView(Context context) {
        this(context, null);
    }

    public ContentWithMutliAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ckp_attchment_mutli,
                this, true);

        // GridView初始化
        gridView = (GridView) findViewById(R.id.feed_image_container);
        gridView.setOnItemClickListener(this);
        // Not focusable, so the grid does not take focus away from surrounding views.
        gridView.setFocusableInTouchMode(false);
        gridView.setFocusable(false);
        gridAdapter = new ImageGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);


        videoGridView = (GridView) findViewById(R.id.feed_video_container);
        videoGridView.setOnItemClickListener(this);
        videoGridView.setFocusableInTouchMode(false);
        videoGridView.setFocusable(false);
        videoGridAdapter = new VideoGridAdapter(context);
        videoGridView.setAdapter(videoGridAdapter);
        videoGridView.setOnItemClickListener(this);


        // 语音
        mLvVoice = (ListView) findViewById(R.id.lv_voice);
        mLvVoice.setFocusableInTouchMode(false);
        mLvVoice.setFocusable(false);
        mVoiceAdapter = new VoiceAdapter(context, isChild);
        // onUserSelect clears mPlayingActionId, so the clip that was playing can no longer match
        // when it ends; only the newly started clip's onStart can arm auto-advance.
        mVoiceAdapter.setPlayStatusCallback(new VoiceAdapter.PlayStatusCallback() {
            @Override
            public void onUserSelect(int index, String actionId) {
                synchronized (mPlayingVoiceIndexLock) {
                    mPlayingVoiceIndex = index;
                    mUserSelectActionId = actionId;
                    mPlayingActionId = null;
                }
            }

            @Override
            public void onStart(String actionId) {
                synchronized (mPlayingVoiceIndexLock) {
                    mPlayingActionId = actionId;
                }
            }

            @Override
            public void onEnd(String actionId) {
                // An empty id can never match, so it is dropped before taking the lock.
                if (TextUtils.isEmpty(actionId)) {
                    return;
                }
                synchronized (mPlayingVoiceIndexLock) {
                    if (!TextUtils.equals(actionId, mUserSelectActionId)
                            || !TextUtils.equals(actionId, mPlayingActionId)) {
                        return;
                    }
                }
                // Called after leaving the synchronized block; playNextVoice takes the same lock
                // again itself.
                playNextVoice();
            }
        });

        mLvVoice.setAdapter(mVoiceAdapter);
        mLvVoice.setOnItemClickListener(this);

        // 文件
        fileLv = (ListView) findViewById(R.id.feed_file_container);
        fileLv.setFocusableInTouchMode(false);
        fileLv.setFocusable(false);
        fileAdapter = new ExpandableFileAdapter(context);
        fileAdapter.setIsChild(isChild);
        fileLv.setAdapter(fileAdapter);
        fileLv.setOnItemClickListener(this);

        fileExpandRl = findViewById(R.id.rl_file_expand);
        fileExpandRl.setOnClickListener(this);
        fileExpandTv = (TextView) findViewById(R.id.tv_file_expand);
        fileExpandIv = (ImageView) findViewById(R.id.iv_file_expand);

        // Flips the arrow 0 to 180 degrees about its centre in 100 ms; fillAfter keeps it at the
        // end angle, and resetAnimation turns it back.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        resetAnimation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resetAnimation.setDuration(100);
        resetAnimation.setFillAfter(true);
    }

    /**
     * A new adapter is built on every call, so images from an earlier bind are dropped. Sizing
     * runs in a posted Runnable; if the width is still 0 then, a one-shot global layout listener
     * runs it once and removes itself.
     */
    public void setImages(final List<MemailFile> files) {
        if (files != null && files.size() > 0) {
            gridAdapter = new ImageGridAdapter(getContext());
            gridAdapter.setImageFiles(files);
            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0) {
                        setImageData(files);
                    } else {
                        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                setImageData(files);
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    public void setVideos(final List<MemailFile> videos) {
        if (videos != null && videos.size() > 0) {
            videoGridView.setVisibility(View.VISIBLE);
            // A single video goes straight to the adapter without waiting for layout. It gets one
            // column, sized to the inner width when that width is already known.
            if (videos.size() == 1) {
                videoGridView.setNumColumns(1);
                if (getWidth() != 0) {
                    videoGridView.setColumnWidth(getWidth() - getPaddingRight() - getPaddingLeft());
                }
                videoGridAdapter.setData(videos);
            } else {
                // Two or more videos wait for a known width, the same way as images, before any
                // data reaches the adapter.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getWidth() != 0) {
                            setVideosData(videos);
                        } else {
                            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    setVideosData(videos);
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            videoGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Example with an inner width of 330 px and a 15 px gap: one image gives one column 220 px
     * wide (two thirds); two or four give two columns of (330 - 30) / 3 = 100 px, so they form a
     * 2x2-style block; any other count gives three columns of 100 px. Nothing happens while the
     * width is still 0.
     */
    private void setImageData(List<MemailFile> files) {
        if (getWidth() != 0) {
            int mGirdWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            int space = DensityUtils.dipTopx(getContext(), 5);
            int mNumColumns = 3;
            int image_width = 0;
            // Image data already reached the adapter in setImages; only columns and sizes are set
            // here.
            if (files.size() == 1) {
                image_width = mGirdWidth * 2 / 3;
                mNumColumns = 1;
            } else if (files.size() == 2 || files.size() == 4) {
                mNumColumns = 2;
                image_width = (mGirdWidth - 2 * space) / 3;
            } else {
                image_width = (mGirdWidth - 2 * space) / 3;
            }
            gridView.setNumColumns(mNumColumns);
            gridView.setColumnWidth(image_width);
            gridAdapter.setImageSize(image_width);
        }
    }

    /**
     * Same example, 330 px wide with a 15 px gap: one video takes the full 330 px; two or four
     * give two columns of (330 - 15) / 2 = 157 px; other counts give three columns of (330 - 30) /
     * 3 = 100 px. The data is set only here, so nothing shows until the width is known.
     */
    private void setVideosData(List<MemailFile> videos) {
        if (getWidth() != 0) {
            int vdieoWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            int space = DensityUtils.dipTopx(getContext(), 5);

            int video_width = 0;
            int mNumColumns = 3;

            if (videos.size() == 1) {
                mNumColumns = 1;
                video_width = vdieoWidth;
            } else if (videos.size() == 2 || videos.size() == 4) {
                mNumColumns = 2;
                video_width = (vdieoWidth - space) / 2;
            } else {
                video_width = (vdieoWidth - 2 * space) / 3;
            }
            videoGridView.setColumnWidth(video_width);
            videoGridView.setNumColumns(mNumColumns);
            videoGridAdapter.setData(videos);
        }
    }

    public void setVoices(List<MemailFile> voices) {
        if (voices != null && voices.size() > 0) {
            mVoiceAdapter.setData(voices);
            mLvVoice.setVisibility(View.VISIBLE);
        } else {
            mLvVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the arrow's animation first drops any rotation left by onClick, so the icon chosen
     * below shows the true state with no leftover turn.
     */
    public void setFiles(List<MemailFile> files) {
        fileExpandIv.clearAnimation();
        if (files != null && files.size() > 0) {
            fileLv.setVisibility(View.VISIBLE);
            fileAdapter.setData(files);
            // Up to three files show in full with no toggle; from four on, the row count follows
            // the stored expansion flag.
            if (files.size() > 3) {
                fileExpandRl.setVisibility(View.VISIBLE);
                if (!mAttaches.isFileListExpanded()) {
                    collapseFileList();
                    fileExpandIv.setImageResource(R.drawable.icon_dropdown_12);
                } else {
                    expandFileList();
                    fileExpandIv.setImageResource(R.drawable.icon_dropup_12);
                }
            } else {
                fileExpandRl.setVisibility(View.GONE);
            }
        } else {
            fileExpandRl.setVisibility(View.GONE);
            fileLv.setVisibility(View.GONE);
        }
    }

    /**
     * A null bundle hides all five views and leaves mAttaches unchanged.
     */
    public void setAllFile(Files attachs) {
        if (attachs == null) {
            fileLv.setVisibility(GONE);
            fileExpandRl.setVisibility(GONE);
            mLvVoice.setVisibility(GONE);
            videoGridView.setVisibility(GONE);
            gridView.setVisibility(GONE);
            return;
        }

        // Stored before the setters run, since setFiles reads its expansion flag.
        mAttaches = attachs;
        setImages(attachs.getImage());
        setVideos(attachs.getVideo());
        setVoices(attachs.getAudio());
        setFiles(attachs.getFile());
    }

    /**
     * Example with three clips: index 0 or 1 may move on to 1 or 2; index 2 (count - 1) or -1
     * returns. Read clips are skipped by stepping the index and recursing, so the recursion can go
     * as deep as the number of clips left. For an unread clip, the index only moves when the list
     * has a child view for that row; otherwise nothing plays and the index stays.
     */
    public void playNextVoice() {
        synchronized (mPlayingVoiceIndexLock) {
            // 是否是有效的下标值
            if (mPlayingVoiceIndex < 0
                    || mPlayingVoiceIndex >= mVoiceAdapter.getCount() - 1) {
                return;
            }
            MemailFile f = mVoiceAdapter.getItem(mPlayingVoiceIndex + 1);
            if (f == null) {
                return;
            }

            // 是否已读
            if (VoiceManager.isRead(f.getFilepath())) {
                mPlayingVoiceIndex++;
                // 递归
                playNextVoice();
            } else {
                // 考虑ListView有headerView的情况
                int realIndex = mPlayingVoiceIndex + mLvVoice.getHeaderViewsCount();
                View view = mLvVoice.getChildAt(realIndex + 1);
                if (view != null) {
                    mPlayingVoiceIndex++;
                    // Passes the user-selected id on, so the clip that plays next can match again
                    // when it ends and the chain goes on.
                    mVoiceAdapter.playVoice(view, mUserSelectActionId);
                }
            }
        }
    }

    /**
     * Dispatches on the id of the list that was clicked, since one listener serves all four lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.feed_image_container) {
            // 此处展開所有圖片进行展示图片浏览
            List<MemailFile> models = gridAdapter.getFiles();
            List<String> images = new ArrayList<String>();
            for (int i = 0; i < models.size(); i++) {
                images.add(models.get(i)
                        .getFilepath());
            }
            Intent broswer = new Intent(getContext(),
                    ImageBrowserActivity.class);
            broswer.putStringArrayListExtra(
                    "key_all_model_files_info",
                    (ArrayList<String>) images);
            broswer.putExtra("image_browser_model",
                    273);
            broswer.putExtra("key_current_display_index",
                    position);
            getContext().startActivity(broswer);
        } else if (parentId == R.id.feed_video_container) {
            final MemailFile video = (MemailFile) parent.getAdapter().getItem(position);
            Intent intentVideo = new Intent(Intent.ACTION_VIEW);
            // Needed because getContext() may not be an Activity, and starting an activity from
            // another context needs this flag.
            intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentVideo.putExtra("oneshot", 0);
            intentVideo.putExtra("configchange", 0);
            try {
                String videoUrl = video.getFilepath();
                // The MIME type is guessed from the URL's file extension; an unknown extension
                // gives a null type.
                String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                intentVideo.setDataAndType(Uri.parse(videoUrl), mimeType);
                if (getContext().getPackageManager() != null) {
                    intentVideo.setDataAndType(Uri.parse(videoUrl), mimeType);
                    // The player is started only when some activity can handle the intent;
                    // otherwise a toast asks the user to install one. Any exception is printed and
                    // swallowed.
                    if (getContext().getPackageManager().queryIntentActivities(intentVideo, 0).size() > 0) {
                        getContext().startActivity(intentVideo);
                    } else {
                        ToastUtil.showLowToast(getContext(), "请安装视频播放器");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (parentId == R.id.feed_file_container) {
            // Rows whose adapter id is negative are ignored.
            if ((int) parent.getAdapter().getItemId(position) >= 0) {
                final MemailFile file = (MemailFile) parent.getAdapter().getItem(position);
                try {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    if (file.getFilepath()
                            .startsWith("http")) {
                        // Remote files whose ext is not 8 open in the in-app document view by file
                        // id and qz_id; ext 8 opens the URL with ACTION_VIEW instead.
                        if (file.getExt() != 8) {
                            RedirectHelper.startDocView(getContext(),
                                    0,
                                    qz_id, String.valueOf(file.getId()));
                        } else {
                            it.setData(Uri.parse(file.getFilepath()));
                            getContext().startActivity(it);
                        }
                    } else {
                        // Local paths get their intent from FileUtil.openFile; any failure,
                        // including a missing handler, shows a failure toast.
                        it = FileUtil.openFile(file.getFilepath());
                        getContext().startActivity(it);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getContext(),
                            "文件打开失败");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_file_expand) {
            // The list is changed to the opposite of the stored state first, then the flag is
            // flipped to match.
            if (!mAttaches.isFileListExpanded()) {
                expandFileList();
            } else {
                collapseFileList();
            }
            mAttaches.setFileListExpand(!mAttaches.isFileListExpanded());
            // getAnimation returns the one last started, which fillAfter keeps attached, so the
            // arrow alternates between the two turns. After setFiles clears it (null), the first
            // click rotates by 180, which turns a down arrow up and an up arrow down.
            if (fileExpandIv.getAnimation() == resetAnimation) {
                fileExpandIv.startAnimation(rotateAnimation);
            } else if (fileExpandIv.getAnimation() == rotateAnimation) {
                fileExpandIv.startAnimation(resetAnimation);
            } else if (fileExpandIv.getAnimation() == null) {
                fileExpandIv.startAnimation(rotateAnimation);
            }
        }
    }

    private void collapseFileList() {
        // The label shows how many files are hidden, as the adapter counts them, and the list is
        // cut to three rows.
        fileExpandTv.setText(String.format(getResources().getString(R.string.tv_expand_more_file), fileAdapter.getMoreFileCount()));
        fileAdapter.setNeedExpandFileNum(3);
    }

    private void expandFileList() {
        fileExpandTv.setText(R.string.tv_collapse_more_file);
        // Shows all rows by setting the limit to the adapter's full data size.
        fileAdapter.setNeedExpandFileNum(fileAdapter.getData().size());
    }
}
