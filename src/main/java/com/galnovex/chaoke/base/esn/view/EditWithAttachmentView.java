/*
 * Builds a compound editor: inflating a layout gives one text field plus an image grid, a video
 * grid, a voice list and a file list, and each list is backed by a deletable adapter tagged with
 * one of the INDEX_* codes. Once setContentTextChangedListener registers this view as the field's
 * TextWatcher, a typed "@" or "#" is stripped and handed to OnContentChangeWatcher, and deleting
 * next to an "@name " or "#topic#" token removes the whole token through posted runnables.
 * Attachments arrive through the add/set methods, and deleting one goes through a confirm dialog
 * in onAttachmentDelete, which records removed remote file ids and a removal flag for isModified.
 * The get*ParamList methods turn the adapters' data into one name/value pair list per attachment
 * for upload.
 */
package com.galnovex.chaoke.base.esn.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galnovex.chaoke.base.esn.BucketImageActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.attachment.adapter.FileDeletableAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.ImageDeletableAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.OnAttachmentDeleteListener;
import com.galnovex.chaoke.base.esn.attachment.adapter.VideoDeletableAdapter;
import com.galnovex.chaoke.base.esn.attachment.adapter.VoiceDeletableAdapter;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.EditTextUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.FvExtData;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 带有附件视图列表的文本编辑框
 * 图片 语音 视频 文件
 */
public class EditWithAttachmentView extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OnAttachmentDeleteListener {

    // 图片选择
    public static final int REQUEST_CODE_SELECT_PICTURE = 4097;
    // 拍摄后编辑 REQUEST_CODE_PICTURE_EDIT
    public static final int REQUEST_CODE_PICTURE_EDIT = 4099;
    // 拍摄视频
    public static final int REQUEST_CODE_VIDEO = 4100;

    /**
     * Passed to each adapter at construction; an adapter hands its code back as the index argument
     * of onAttachmentDelete, which picks the adapter to delete from. The upload listType values
     * built below are a separate set: image "1", file "2", video "3", voice "4".
     */
    public static final int INDEX_IMAGE = 1;
    public static final int INDEX_VIDEO = 2;
    public static final int INDEX_VOICE = 3;
    public static final int INDEX_FILE = 4;
    //判断是否让@数量
    private int atPeople = 0;
    //@人0 和 # 符号 话题1
    public static final int IS_AT_PEOPLE = 0;
    /**
     * Stored in atPeople through isAtPeople; onTextChanged acts on "@" and "#" only while atPeople
     * equals IS_AT_PEOPLE, so any other value turns that handling off.
     */
    public static final int NOT_AT_PEOPLE = 1;

    /**
     * The single editable field; every text method and the TextWatcher callbacks work on its
     * Editable.
     */
    private EditText contentEt;
    private GridView mGvVideo, mGvImage;
    private ListView mLvFile, mLvRecord;

    /**
     * One adapter per attachment kind; their data lists are the only store of attachments, and the
     * getters, counters and param builders all read from them.
     */
    private VideoDeletableAdapter mVideoAdapter;
    private ImageDeletableAdapter mImageAdapter;
    private VoiceDeletableAdapter mVoiceAdapter;
    private FileDeletableAdapter mFileAdapter;

    /**
     * Baseline that isModified compares the current text against; it starts as the empty string,
     * so any non-empty text counts as a change.
     */
    private String contentCopy = "";

    /**
     * Used both for the remaining-character count (limit minus text length) and as the insert cap
     * in insertTextInEditor, where a value of 0 or less disables the cap.
     */
    private int maxContentLength = 1000;

    /**
     * Gates afterTextChanged; when false, typing no longer reports the remaining count.
     */
    private boolean showTextNumIndicator = true;

    /**
     * When false, tapping an image opens the browser with startActivity rather than
     * startActivityForResult, so no edit result comes back.
     */
    private boolean mImageBrowsable = true;// 是否可以浏览图片

    /**
     * Kept as a field so mAntiFastClickListener can dismiss the video delete sheet that
     * onItemLongClick opened.
     */
    private Dialog mDialogDelete;

    /**
     * Comma-joined ids of deleted attachments whose path starts with "http"; it stays null until
     * the first such delete.
     */
    private String deleteAttachmentIds;

    // Set when an image, video or voice is removed, for isModified.
    private boolean attachmentRemoved = false;

    /**
     * Outside listener told after an attachment has been removed from its adapter here.
     */
    private OnAttachmentDeleteListener mOnAttachmentDeleteListener;

    /**
     * 0 means unset, in which case the confirm dialog falls back to R.color.app_color.
     */
    private int deleteDialogButtonColor;

    /**
     * Views of the shared-item preview block, filled by the setShare* methods.
     */
    private TextView shareTitle, shareContent;
    private ImageView shareImage;
    private View shareInfo;

    /**
     * Image options for the share preview: link_default is shown when a load fails.
     */
    private DisplayImageOptions options;

    /**
     * Handed to Util.scrollToBottom whenever attachments change.
     */
    private View mScrollView, mRootView;

    /**
     * Optional hook; when set, tapping the "+" image tile calls it instead of launching
     * BucketImageActivity.
     */
    private IChooseImage iChooseImage;
    /**
     * Receives the remaining character count and the visibility of the count display;
     * showTextNumIndicator calls it without a null check, so it must be set before that call.
     */
    private IEditTextNumLister iEditTextNumLister;

    /**
     * Replaces any earlier hook; passing null restores the built-in picker.
     */
    public void setiChooseImage(IChooseImage iChooseImage) {
        this.iChooseImage = iChooseImage;
    }

    public void setiEditTextNumLister(IEditTextNumLister iEditTextNumLister) {
        this.iEditTextNumLister = iEditTextNumLister;
    }

    //设置列表监听
    private OnContentChangeWatcher contentChangeWatcher;

    /**
     * Each constructor ends in init, so the child views and adapters exist once construction
     * returns.
     */
    public EditWithAttachmentView(Context context) {
        super(context);
        init(context);
    }

    public EditWithAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Three-argument LinearLayout constructor, marked for API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EditWithAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Wires the inflated children to adapters. The images use a three-column grid with capacity 9,
     * videos a one-column grid that also takes long clicks, and voices and files plain lists. Each
     * adapter reports delete taps back to this view's onAttachmentDelete.
     */
    private void init(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.ckp_attchment_with_content, this, true);
        contentEt = (EditText) findViewById(R.id.content);
        mScrollView = findViewById(R.id.scroll_view);
        mRootView = findViewById(R.id.root_view);

        // 图片
        mGvImage = (GridView) findViewById(R.id.gv_image);
        // Three columns for image thumbnails.
        mGvImage.setNumColumns(3);
        // 9 is the image capacity, the same limit onItemClick checks before opening the picker.
        mImageAdapter = new ImageDeletableAdapter(getContext(), INDEX_IMAGE, 9);
        mImageAdapter.setOnAttachmentDeleteListener(this);
        mGvImage.setAdapter(mImageAdapter);
        mGvImage.setOnItemClickListener(this);

        // 视频
        mGvVideo = (GridView) findViewById(R.id.gv_video);
        // One video per row.
        mGvVideo.setNumColumns(1);
        mVideoAdapter = new VideoDeletableAdapter(getContext(), INDEX_VIDEO);
        mVideoAdapter.setOnAttachmentDeleteListener(this);
        mGvVideo.setAdapter(mVideoAdapter);
        mGvVideo.setOnItemClickListener(this);
        // Only the video grid gets long clicks; they open the bottom delete sheet instead of the
        // inline confirm dialog.
        mGvVideo.setOnItemLongClickListener(this);

        // 语音
        mLvRecord = (ListView) findViewById(R.id.lv_record);
        // Voice and file lists get no item click listener, so onItemClick only ever sees the two
        // grids.
        mVoiceAdapter = new VoiceDeletableAdapter(context, INDEX_VOICE);
        mVoiceAdapter.setOnAttachmentDeleteListener(this);
        mLvRecord.setAdapter(mVoiceAdapter);

        // 文件
        mLvFile = (ListView) findViewById(R.id.attachment_lv);
        mFileAdapter = new FileDeletableAdapter(context, INDEX_FILE);
        mFileAdapter.setOnAttachmentDeleteListener(this);
        mLvFile.setAdapter(mFileAdapter);

        shareTitle = (TextView) findViewById(R.id.user_name);
        shareImage = (ImageView) findViewById(R.id.avatar);
        shareContent = (TextView) findViewById(R.id.org_content);
        shareInfo = findViewById(R.id.org_feed_info);
        // SimpleBitmapDisplayer shows the bitmap without animation.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.link_default)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * Needed for @ and # handling; without it the typed symbol is still removed but nobody is
     * told.
     */
    public void setOnContentChangeWatcher(OnContentChangeWatcher changeWatcher) {
        this.contentChangeWatcher = changeWatcher;
    }

    /**
     * 获取文本内容
     *
     * @return
     */
    public Editable getContent() {
        return contentEt.getText();
    }

    /**
     * 设置文本内容
     *
     * @param str
     */
    public void setContent(String str) {
        // Guard for a call made before init has found the field.
        if (contentEt != null) {
            contentEt.setText(str);
            // Reports remaining characters: with a limit of 1000 and a 12-character text, 988 is
            // sent.
            setNumIndicator(String.valueOf(maxContentLength - contentEt.getText().toString().length()));
        }
    }

    /**
     * The count arrives as a String and is parsed back to int; callers always pass String.valueOf
     * of an int, and a negative value such as "-5" parses fine.
     */
    private void setNumIndicator(String numText) {
        if (iEditTextNumLister != null) {
            iEditTextNumLister.onTextNumChange(Integer.valueOf(numText));
        }
    }

    /**
     * Direct access to the field, for callers that need focus, the keyboard or extra listeners.
     */
    public EditText getEditText() {
        return this.contentEt;
    }

    /**
     * 设置文本内容
     *
     * @param str
     */
    public void setContent(CharSequence str) {
        // A String argument resolves to the setContent(String) overload, so this one gets
        // non-String text, which EditTextUtil renders with expressions before the remaining count
        // is reported.
        EditTextUtil.setExpressionContent(this.getContext(), this.contentEt, str);
        setNumIndicator(String.valueOf(maxContentLength - contentEt.getText().toString().length()));

    }

    /**
     * 设置文本输入提示
     *
     * @param hint
     */
    public void setHint(String hint) {
        // Unlike setContentHint, this has no null guard.
        contentEt.setHint(hint);
    }

    /**
     * 设置最大输入长度
     *
     * @param len
     */
    public void setMaxLength(int len) {
        // Changes only the stored limit; the field itself is not length-limited by this.
        maxContentLength = len;

        // Reports the full limit as remaining, not the limit minus the current text, so the count
        // is stale until the next text change.
        setNumIndicator(String.valueOf(len));
    }

    /**
     * 是否显示数字标识
     *
     * @param show
     */
    public void showTextNumIndicator(boolean show) {
        // The flag also gates afterTextChanged, while the listener is asked to show or hide its
        // count view.
        showTextNumIndicator = show;

        if (showTextNumIndicator) {
            iEditTextNumLister.textNumShow(View.VISIBLE);
        } else {
            iEditTextNumLister.textNumShow(View.GONE);
        }
    }

    /**
     * 在EditText 的深情位置插入特定的文字 **如果包含表情但是字长度大于1 暂时不可以使用这个方法
     *
     * @param text
     */
    public void insertTextInEditor(String text) {
        // Inserts at the cursor, then re-parses the whole text with ContentParser so expression
        // markup renders, and puts the cursor just after the inserted text.
        Editable editable = contentEt.getText();

        /**插入文字后字数依旧不能大于最大字数*/
        if (maxContentLength > 0 && editable.length() + text.length() > maxContentLength) {
            // Refuses the whole insert rather than truncating it: with a limit of 1000, 998
            // characters present and "abc" to insert, 1001 > 1000 and nothing changes.
            return;
        }

        // getSelectionStart is the cursor position, or the start of a selection; a selected range
        // is not replaced.
        int index = contentEt.getSelectionStart();
        editable.insert(index, text);
        // The click listener passed in does nothing, so spans built here react to no taps.
        CharSequence charSequence = ContentParser.getInstance().parsorContent(editable.toString(), getContext(), false, null,
                new ContentParser.MClickableSpan.onTextClickedListener() {
                    @Override
                    public void onClick(View view, String tag, String content) {

                    }
                }, null);
        // setText replaces the whole content, so a registered TextWatcher sees it as one full
        // replacement.
        contentEt.setText(charSequence);
        // The cursor is placed after the inserted text in the re-parsed content.
        contentEt.setSelection(index + text.length());
    }

    /**
     * 因长按粘贴 插入包含表情的字符串 导致输入框的表情显示失败 需要重新格式化
     */
    public void refreshText() {
        // Re-parses the current text so pasted expression codes render, keeping the cursor where
        // it was.
        Editable editable = contentEt.getText();
        CharSequence charSequence = ContentParser.getInstance().parsorContent(editable.toString(), getContext(), false, null,
                null, null);
        // Read before setText, which would otherwise move the cursor.
        int selection = contentEt.getSelectionStart();
        contentEt.setText(charSequence);
        contentEt.setSelection(selection);
    }

    /**
     * 删除表情、@人、文件 字母数字等 逻辑是遍历到"[" 就一个字符 如果遇到"]"就整个删除
     */
    public void deleteEditTextCharSequence() {
        // Backspace behaviour: a "[...]" token right before the cursor is deleted as a whole,
        // anything else one character at a time.
        Editable editable = contentEt.getText();
        int index = contentEt.getSelectionStart();
        // At position 0 there is nothing before the cursor, so nothing is deleted.
        if (index > 0) {
            // Only the text before the cursor is searched for brackets.
            String newText = editable.toString().substring(0, index);
            if (!TextUtils.isEmpty(newText)) {
                //取得最后一个"["的位置
                int atindex = newText.lastIndexOf("[");
                //光标前一个字符是"]"时整个删除
                if (newText.lastIndexOf("]") == index - 1 && atindex != -1) {
                    // Example: "hi[smile]" with the cursor at 9 has "]" at 8 and the last "[" at
                    // 2, so delete(2, 9) leaves "hi".
                    editable.delete(atindex, index);
                } else {
                    // No closing bracket right before the cursor, or no "[" at all: remove one
                    // character.
                    editable.delete(index - 1, index);
                }
            }
        }
    }

    /**
     * 设置EditText的hint
     *
     * @param hint
     */
    public void setContentHint(String hint) {
        // Null-guarded variant of setHint.
        if (contentEt != null) {
            contentEt.setHint(hint);
        }
    }

    /**
     * 设置EditText可编辑
     *
     * @param isEditable
     */
    public void setContentEditable(boolean isEditable) {
        // Removing focusability stops both keyboard and touch focus, so the user cannot type.
        if (contentEt != null) {
            contentEt.setFocusable(isEditable);
            contentEt.setFocusableInTouchMode(isEditable);
        }
    }

    /**
     * 设置EditText文字监听
     */
    public void setContentTextChangedListener() {
        // Registers this view as the field's TextWatcher; until it is called none of the @, # or
        // count logic runs.
        contentEt.addTextChangedListener(this);
    }

    /**
     * 隐藏所有附件显示
     */
    public void hideAllAttachmentView() {
        // Hides the four attachment lists but keeps their data, so the getters and param builders
        // still return it.
        mGvImage.setVisibility(GONE);
        mGvVideo.setVisibility(GONE);
        mLvRecord.setVisibility(GONE);
        mLvFile.setVisibility(GONE);
        // Resets the field to full width and wrap-content height.
        contentEt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces all four lists at once from one Files value; a null value leaves everything as it
     * was.
     */
    public void setAllFiles(Files fileModel) {
        if (fileModel != null) {
            mImageAdapter.setData(fileModel.getImage());
            mVideoAdapter.setData(fileModel.getVideo());
            mVoiceAdapter.setData(fileModel.getAudio());
            mFileAdapter.setData(fileModel.getFile());
            scrollToBottom();
        }
    }

    /**
     * 图片
     */
    public void addImages(String[] filePaths) {
        // Each path becomes a MemailFile with no id and size 0, named after the last path segment
        // and typed by FileUtil.
        for (int i = 0; i < filePaths.length; i++) {
            mImageAdapter.addItem(new MemailFile(null, new File(filePaths[i]).getName(), filePaths[i], 0, FileUtil
                    .getFileType(filePaths[i])));
        }
        scrollToBottom();
    }

    /**
     * 图片
     */
    public void addImages(String[] filePaths, boolean isOriginal) {
        // isOriginal is stored on each item and later sent as "1" or "0" by the param list
        // builders.
        for (int i = 0; i < filePaths.length; i++) {
            mImageAdapter.addItem(new MemailFile(null, new File(filePaths[i]).getName(), filePaths[i], 0, FileUtil
                    .getFileType(filePaths[i]), isOriginal));
        }
        scrollToBottom();
    }

    /**
     * 图片
     */
    public void addImages(String filePath, boolean isOriginal) {
        // Single-path form of the overload above.
        mImageAdapter.addItem(new MemailFile(null, new File(filePath).getName(), filePath, 0, FileUtil
                .getFileType(filePath), isOriginal));
        scrollToBottom();
    }

    /**
     * 图片
     */
    public void addImages(String filePath, boolean isOriginal, String id) {
        // The given id is kept on the item, unlike the other addImages forms, which store null.
        mImageAdapter.addItem(new MemailFile(id, new File(filePath).getName(), filePath, 0, FileUtil
                .getFileType(filePath), isOriginal));
        scrollToBottom();
    }

    /**
     * 图片
     */
    public void addImage(String filePath) {
        // Same as addImages(String, boolean) without the original flag.
        mImageAdapter.addItem(new MemailFile(null, new File(filePath).getName(), filePath, 0, FileUtil.getFileType(filePath)));
        scrollToBottom();
    }

    /**
     * 获取图片列表
     *
     * @return
     */
    public List<MemailFile> getImages() {
        // The adapter's list is what every image count and upload list reads.
        return mImageAdapter.getData();
    }

    /**
     * 设置图片列表
     *
     * @param filePaths
     */
    public void setImages(List<String> filePaths) {
        // Replaces, not appends, the image list, building the same id-less, size-0 entries as
        // addImages.
        List<MemailFile> models = new ArrayList<MemailFile>();
        for (int i = 0; i < filePaths.size(); i++) {
            models.add(new MemailFile(null, new File(filePaths.get(i)).getName(), filePaths.get(i), 0, FileUtil
                    .getFileType(filePaths.get(i))));
        }
        mImageAdapter.setData(models);
        scrollToBottom();
    }

    /**
     * Read by onItemClick when a thumbnail is tapped.
     */
    public void setImageBrowsable(boolean browsable) {
        mImageBrowsable = browsable;
    }

    /**
     * 视频
     */
    public void addVideos(int[] ids, String[] filePaths) {
        // ids must have at least as many entries as filePaths; each id is stored as text, and
        // onItemClick turns a non-empty id into a MediaStore video URI.
        for (int i = 0; i < filePaths.length; i++) {
            mVideoAdapter.addItem(new MemailFile(ids[i] + "", new File(filePaths[i]).getName(), filePaths[i], 0, FileUtil
                    .getFileType(filePaths[i])));
        }
        scrollToBottom();
    }

    /**
     * 视频
     */
    public void addVideos(String filePath) {
        // With a null id, tapping this video later opens it through a file URI built from its
        // path.
        mVideoAdapter.addItem(new MemailFile(null, new File(filePath).getName(), filePath, 0, FileUtil.getFileType(filePath)));
        scrollToBottom();
    }

    /**
     * 视频列表
     *
     * @return
     */
    public List<MemailFile> getVideos() {
        // Read by the video param builders and the counters.
        return mVideoAdapter.getData();
    }

    /**
     * 录音
     *
     * @param timeLong
     */
    public void addVoice(String filePath, int timeLong, FvExtData voiceExtData) {
        // Size is taken from the file on disk, and java.io.File.length gives 0 for a missing file;
        // the FvExtData passed in is where getVoiceAttachParamList reads the duration.
        File file = new File(filePath);
        mVoiceAdapter.addItem(new MemailFile(null, file.getName(), filePath, file.length(), FileUtil.getFileType(filePath),
                voiceExtData));
        scrollToBottom();
    }

    /**
     * 获取录音列表
     *
     * @return
     */
    public List<MemailFile> getVoices() {
        // Each voice returned must carry FvExtData if getVoiceAttachParamList is to be called.
        return mVoiceAdapter.getData();
    }

    /**
     * 文件
     *
     * @param attachtmentModel
     */
    public void addAttachment(List<MemailFile> attachtmentModel) {
        // Appends the whole list to the file adapter, then scrolls.
        mFileAdapter.addData(attachtmentModel);
        scrollToBottom();
    }

    /**
     * 文件
     *
     * @param model
     */
    public void addAttachment(MemailFile model) {
        // Appends one ready-made model.
        mFileAdapter.addItem(model);
        scrollToBottom();
    }

    /**
     * 文件
     *
     * @param filePath
     */
    public void addAttachment(String filePath, int listType) {
        // Delegates with no extra data.
        addAttachment(filePath, listType, null);
    }

    /**
     * 新增文件
     *
     * @param filePath
     * @param extData
     */
    public void addAttachment(String filePath, int listType, FvExtData extData) {
        // Size comes from the file on disk, as in addVoice.
        File file = new File(filePath);
        mFileAdapter.addItem(new MemailFile(null, file.getName(), filePath, file.length(), FileUtil.getFileType(filePath), extData == null ? null : extData));
        scrollToBottom();
    }


    /**
     * 文件
     *
     * @param paths
     */
    public void addAttachment(String[] paths, int listType) {
        // Adds each path through the single-path form, so the view scrolls once per path.
        for (String path : paths) {
            addAttachment(path, listType);
        }
    }

    /**
     * 获取文件
     *
     * @return
     */
    public List<MemailFile> getAttachments() {
        // Remote entries (http paths) stay in this list; only the param builders skip them.
        return mFileAdapter.getData();
    }

    /**
     * 获取已上传的附件
     */
    public List<MemailFile> getAttachmentsUploaded() {
        // Gathers the items already uploaded, in the order files, voices, videos, images.
        List<MemailFile> list = new ArrayList<MemailFile>();
        for (MemailFile model : mFileAdapter.getData()) {
            if (model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mVoiceAdapter.getData()) {
            if (model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mVideoAdapter.getData()) {
            if (model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mImageAdapter.getData()) {
            if (model.isUploaded()) {
                list.add(model);
            }
        }

        return list;
    }

    /**
     * 获取未上传的附件
     */
    public List<MemailFile> getAttachmentsNoUpload() {
        // Mirror of getAttachmentsUploaded, with the same order, keeping items not yet uploaded.
        List<MemailFile> list = new ArrayList<MemailFile>();
        for (MemailFile model : mFileAdapter.getData()) {
            if (!model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mVoiceAdapter.getData()) {
            if (!model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mVideoAdapter.getData()) {
            if (!model.isUploaded()) {
                list.add(model);
            }
        }
        for (MemailFile model : mImageAdapter.getData()) {
            if (!model.isUploaded()) {
                list.add(model);
            }
        }

        return list;
    }

    /**
     * 获取文件路径列表
     *
     * @return
     */
    public String[] getAttachmentPaths() {
        // Covers the file list only; images, videos and voices are not included.
        String[] paths = new String[mFileAdapter.getCount()];
        for (int i = 0; i < mFileAdapter.getCount(); i++) {
            paths[i] = mFileAdapter.getItem(i).getFilepath();
        }
        return paths;
    }

    /**
     * Insertion hook: a single "@" or "#" typed in @ mode is removed from the field and turned
     * into a callback, so the watcher can offer a person or topic picker.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // before == 0 means nothing was replaced, so this is a pure insertion of count characters
        // at start.
        if (before == 0) {

            // s already holds the new text here.
            String content = s.toString();

            // Just the inserted characters: typing "@" at position 5 gives start 5, count 1 and
            // content "@".
            content = content.substring(start, start + count);
            // Only whole-string matches count, so pasting "@a" is not handled.
            if (atPeople == IS_AT_PEOPLE) {
                if (content.equals("@")) {
                    // Editing the text inside a TextWatcher callback is not allowed, so the
                    // removal of the symbol at start is posted to run after the callback returns.
                    contentEt.post(new Runnable() {

                        @Override
                        public void run() {
                            contentEt.getText().delete(start, start + 1);
                        }
                    });

                    // The watcher is told at once, before the posted removal runs.
                    if (contentChangeWatcher != null) {
                        contentChangeWatcher.processAt();
                    }

                } else if (content.equals("#")) {
                    // Same posted removal for the topic symbol.
                    contentEt.post(new Runnable() {

                        @Override
                        public void run() {
                            contentEt.getText().delete(start, start + 1);
                        }
                    });
                    // Topic counterpart of processAt.
                    if (contentChangeWatcher != null) {
                        contentChangeWatcher.processTopic();
                    }
                }
            }
        }
    }

    /**
     * Deletion hook: runs while the old text is still intact, works out whether a whole @ or #
     * token should go, and posts the extra delete to run after this edit.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, final int after) {
        // after == 0 means count characters at start are being removed with nothing typed in their
        // place.
        if (after == 0) {
            // 本次之前的文本
            final String str = s.toString();
            // 当前删除的字符
            String delete = StringUtils.substring(str, start, start + count);
            // 空格符清除
            if (delete.equals(" ")) {
                // str is the text before the deletion, so every index below refers to it.
                if (!TextUtils.isEmpty(str)) {
                    // Last "#" before the deleted position; it must sit right before the deleted
                    // space for a topic token to end there.
                    int whiskerIndex = StringUtils.substring(str, 0, start).lastIndexOf("#");// 标签符号
                    // 清除标签#
                    if (whiskerIndex == start - 1 && StringUtils.getStrCount(str, "#") >= 2) {
                        // Finds the opening "#" of the topic: example "a #tag# b" deleting the
                        // space at 7 gives closing "#" at 6 and opening "#" at 2.
                        int firstWhisker = StringUtils.substring(str, 0, whiskerIndex).lastIndexOf("#");
                        // A space between the two "#" means they do not enclose one topic, so
                        // nothing more is removed.
                        if (firstWhisker != -1
                                && !StringUtils.substring(str, firstWhisker, whiskerIndex).contains(" ")) {
                            // The first space after the opening "#" must be the deleted one, here
                            // 7.
                            int index = str.indexOf(" ", firstWhisker);
                            // On a match the posted delete(2, 7) runs on "a #tag#b", left after
                            // the space is gone, and yields "a b".
                            if (index != -1 && index == start) {
                                final int star = firstWhisker;
                                final int finalstart = start;
                                // Posted because the Editable cannot be changed while it is
                                // notifying watchers.
                                contentEt.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Any exception from the delete or the watcher call is
                                        // caught and dropped.
                                        try {
                                            contentEt.getText().delete(star, finalstart);
                                            // ContentParser works out which topic this was from
                                            // the pre-deletion text, and that index goes to
                                            // topicDelete.
                                            int topicindex = ContentParser.getTopicIndex(str, finalstart);
                                            if (contentChangeWatcher != null) {
                                                contentChangeWatcher.topicDelete(topicindex);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                            }
                        }
                        // 清除@
                    } else if (str.contains("@")) {
                        // Reached when the space is not closing a topic; the last "@" before the
                        // deletion starts a candidate mention.
                        int leftContent = StringUtils.substring(str, 0, start).lastIndexOf("@");
                        // No "@" before the cursor means no mention to remove.
                        if (leftContent != -1) {
                            final int star = leftContent;
                            // The mention ends at the first space after its "@".
                            final int end = str.indexOf(" ", star);
                            // Example "hi @bob x" deleting the space at 7: "@" at 3 and the first
                            // space at 7 match, so "@bob" is removed afterwards, giving "hi x".
                            if (end != -1 && end == start) {
                                contentEt.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the text after the space was removed, so
                                            // star..end covers the mention itself.
                                            contentEt.getText().delete(star, end);

                                            if (contentChangeWatcher != null) {

                                                // Taken from the pre-deletion text, e.g. "@bob".
                                                String delAtText = str.substring(star, end);
                                                // atDelete gets the bare name only when more than
                                                // "@" was removed and ContentParser finds a single
                                                // occurrence of the token, so a name still mentioned
                                                // elsewhere is not reported.
                                                if (end > star + 1
                                                        && ContentParser.getKeyAtCount(str, delAtText) == 1) {
                                                    contentChangeWatcher.atDelete(str.substring(star + 1, end));
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

            } else if (delete.length() <= 1) {
                // 清除@文字内容
                int star = StringUtils.substring(str, 0, start).lastIndexOf("@"); // 起始符号
                // Last space before the deletion; an "@" after it means the cursor is inside or at
                // the end of one mention.
                int fullStop = StringUtils.substring(str, 0, start).lastIndexOf(" ");
                // No "@" before the deletion means plain text; the single character goes as usual.
                if (star != -1) {
                    // An "@" at or after the last space means no space separates it from the
                    // deletion, so both belong to one token.
                    if (fullStop == -1 || star >= fullStop) { // 起始符前,是否有中止符号，判断是否组合
                        if (!delete.equals(" ")) {
                            // 判断@前后是否有中止符，有，删除包含出始符的字符串，无，前不做处理
                            int next = str.indexOf(" ", start + count);//得到空格的位置 或组合后结尾符位置
                            // The mention runs up to the next space after the deleted character,
                            // unless another "@" comes first.
                            int seconed = str.indexOf("@", start + count);
                            // No closing space, or another "@" before it, means the mention is
                            // unfinished, so only the one character is removed.
                            if (next == -1 || (seconed != -1 && seconed < next)) {
                                return;
                            }
                            // The parameter is reused as the end of the range to delete.
                            start = next;
                        }
                        // Final copies for the posted runnable.
                        final int star1 = star;
                        final int end = start;

                        // Example "hi @bob x" deleting the "o" at 5: "@" at 3, last space at 2,
                        // next space at 7. After the "o" is gone, delete(3, 7) on "hi @bb x" also
                        // takes the trailing space, leaving "hi x", and atDelete("bob") is sent.
                        contentEt.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Indices come from the old text, but the range is applied to
                                    // the text after the one-character deletion.
                                    contentEt.getText().delete(star1, end);
                                    if (contentChangeWatcher != null) {
                                        // The removed mention is taken from the old text so the
                                        // name is complete.
                                        String delAtText = str.substring(star1, end);
                                        // Same rule as the space case: report only a real name
                                        // that occurs exactly once.
                                        if (end > star1 + 1 && ContentParser.getKeyAtCount(str, delAtText) == 1) {
                                            contentChangeWatcher.atDelete(str.substring(star1 + 1, end));
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }// 清除@人
            }
        }
    }

    /**
     * Both branches report the same value, limit minus length; with a limit of 1000 and 1003
     * characters, -3 is sent.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (showTextNumIndicator) {
            if (atPeople == IS_AT_PEOPLE) { // @人数
                setNumIndicator(String.valueOf(maxContentLength - s.length()));
            } else { // topic
                setNumIndicator(String.valueOf(maxContentLength - s.length()));
            }
        }
    }

    /**
     * 获取删除的附件ID
     *
     * @return
     */
    public String getDeleteAttachmentIds() {
        // Comma-joined ids of removed remote files, or null if none were removed.
        return deleteAttachmentIds;
    }

    /**
     * 内容是否修改过
     *
     * @return
     */
    public boolean isModified() {
        // Checks run cheapest first: text against the baseline, then recorded removals, then
        // attachments held locally.
        if (!contentEt.getText().toString().equals(contentCopy)) {
            return true;
        }
        // Either remote files were deleted or an image, video or voice was removed.
        if (!TextUtils.isEmpty(deleteAttachmentIds) || attachmentRemoved) {
            return true;
        }
        // All four kinds are merged so one loop can look for a local path.
        List<MemailFile> attachments = new ArrayList<MemailFile>(mImageAdapter.getData());
        attachments.addAll(mVideoAdapter.getData());
        attachments.addAll(mVoiceAdapter.getData());
        attachments.addAll(mFileAdapter.getData());
        // Returns false only when the text equals the baseline, nothing was removed and every
        // remaining attachment path starts with "http".
        for (MemailFile model : attachments) {
            // An attachment whose path does not start with "http" was added locally, which counts
            // as a change.
            if (!model.getFilepath().startsWith("http")) {
                return true;
            }
        }
        return false;
    }

    public void isAtPeople(int isAtPeople) {
        this.atPeople = isAtPeople;
    }

    // 无法确认是否需要抽出回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击的是哪个GridView
        int viewId = parent.getId();
        // parent's id tells the two grids apart; the voice and file lists have no click listener,
        // so only these ids arrive here.
        if (viewId == R.id.gv_image) {
            // 最后一个 "+" 按钮
            if (position == parent.getAdapter().getCount() - 1 && mImageAdapter.getData().size() < 9) {
                // Reached only with fewer than 9 images, because the condition above already tests
                // the same list.
                if (getImages().size() >= 9) {
                    ToastUtil.showToast(getContext(), "最多可选择9张相片");
                } else {
                    // The hook, when set, replaces the built-in picker.
                    if (iChooseImage != null) {
                        iChooseImage.chooseImage();
                    } else {
                        // Picker launch; getContext must be an Activity for the cast, and its
                        // onActivityResult gets REQUEST_CODE_SELECT_PICTURE.
                        Intent intent = new Intent(getContext(), BucketImageActivity.class);
                        intent.putExtra("selected_size", mImageAdapter.getData().size());
                        // 去选择图片
                        intent.putExtra("selectnum", mImageAdapter.getData().size());
                        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
                    }
                }
            } else {
                // 浏览图片
                Intent intent = new Intent();
                // Every image path is sent together with the tapped position, so the browser can
                // page through them all starting at that image.
                List<MemailFile> memailFileList = mImageAdapter.getData();
                ArrayList<String> filePathList = new ArrayList<String>();
                for (int i = 0; i < memailFileList.size(); i++) {
                    filePathList.add(memailFileList.get(i).getFilepath());
                }
                intent.putStringArrayListExtra("key_all_model_files_info", filePathList);
                // The position is used as an index into the path list, which holds because the "+"
                // tile is only ever the last item.
                intent.putExtra("key_current_display_index", position);
                intent.setClass(getContext(), ImageBrowserActivity.class);
                // Browsable mode expects a result under REQUEST_CODE_PICTURE_EDIT; otherwise the
                // browser is started without a result and given a mode extra.
                if (mImageBrowsable) {
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_PICTURE_EDIT);
                } else {
                    // 273 is passed as the browser's mode value.
                    intent.putExtra("image_browser_model", 273);
                    getContext().startActivity(intent);
                }
            }
        } else if (viewId == R.id.gv_video) {
            // Reads the item straight from the grid's adapter; a null item is skipped.
            MemailFile memailFile = (MemailFile) parent.getAdapter().getItem(position);
            if (memailFile != null) {

                Intent videoViewer = new Intent(Intent.ACTION_VIEW);
                videoViewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoViewer.putExtra("oneshot", 0);
                videoViewer.putExtra("configchange", 0);

                // 设置视频的URI地址和类型
                videoViewer.setDataAndType(StringUtil.isNotEmptyOrNull(memailFile.getId()) ?
                                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String
                                        .valueOf(memailFile.getId()))
                                : Uri.fromFile(new File(memailFile.getFilepath())),
                        "video/*"
                );
                // A non-empty id is read as a MediaStore video row id; otherwise the local file
                // path is used.
                getContext().startActivity(videoViewer);
            }
        }
    }

    // 无法确认是否需要抽出回调
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the video grid gets long clicks; the tapped position is passed to the sheet and
        // stored as the delete button's tag.
        mDialogDelete = new VideoDialogAdapter(getContext(), position, mAntiFastClickListener)
                .createDialog();
        mDialogDelete.setCanceledOnTouchOutside(true);
        mDialogDelete.show();
        // Returning true consumes the long press, so no item click follows.
        return true;
    }

    // 视频长按弹窗的删除/取消点击
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        // Shared by both buttons of the video delete sheet; AntiFastClickListener decides which
        // taps count as valid.
        @Override
        public void onValidClick(View v) {

            int viewId = v.getId();
            if (viewId == R.id.delete) {
                // The position stored by VideoDialogAdapter.getContentView is read back from the
                // tag.
                int position = (Integer) v.getTag();
                mVideoAdapter.deleteItem(position);
                // Marks the removal so isModified reports a change even if only remote videos were
                // held.
                attachmentRemoved = true;
                mDialogDelete.dismiss();
            } else if (viewId == R.id.cancel) {
                mDialogDelete.dismiss();
            }
        }
    };

    /**
     * Called by all four adapters; the deletion waits for the user to confirm in the dialog.
     */
    @Override
    public void onAttachmentDelete(final int index, final int position, final View view) {

        // The positive button uses deleteDialogButtonColor, or app_color while it is 0.
        new CustomDialog.Builder(getContext())
                .setMessage(R.string.cancel_alert)
                .setButtonColor(deleteDialogButtonColor == 0 ? R.color.app_color : deleteDialogButtonColor)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // index is the INDEX_* code the calling adapter was built with, so it
                        // selects which list to delete from.
                        switch (index) {
                            case INDEX_IMAGE:
                                mImageAdapter.deleteItem(position);
                                attachmentRemoved = true;
                                break;
                            case INDEX_VIDEO:
                                mVideoAdapter.deleteItem(position);
                                attachmentRemoved = true;
                                break;
                            case INDEX_VOICE:
                                mVoiceAdapter.deleteItem(position);
                                attachmentRemoved = true;
                                break;
                            case INDEX_FILE:
                                // Read before deleteItem so its path and id are still there.
                                MemailFile model = mFileAdapter.getItem(position);
                                // Only files whose path starts with "http" are recorded by id; a
                                // removed local file sets no flag here.
                                if (model.getFilepath().startsWith("http")) {
                                    // Builds a comma list: removing ids 12 then 15 gives "12,15".
                                    if (!TextUtils.isEmpty(deleteAttachmentIds)) {
                                        deleteAttachmentIds += "," + model.getId();
                                    } else {
                                        deleteAttachmentIds = String.valueOf(model.getId());
                                    }
                                }

                                // The file is dropped from the list whether or not it was remote.
                                mFileAdapter.deleteItem(position);
                                break;
                            default:
                                break;
                        }
                        // The outside listener hears about it only after the item is gone, with
                        // the same arguments.
                        if (mOnAttachmentDeleteListener != null) {
                            mOnAttachmentDeleteListener.onAttachmentDelete(index, position, view);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 附件是否为空
     *
     * @return
     */
    public boolean isAttachmentEmpty() {

        // True only when all four lists are empty; images are read through getData with a null
        // check, the others through getCount.
        return !((mImageAdapter.getData() != null && mImageAdapter.getData().size() != 0)
                || (mVideoAdapter.getCount() != 0)
                || (mVoiceAdapter.getCount() != 0)
                || (mFileAdapter.getCount() != 0));
    }

    /**
     * 子视图变化后主动滚动到底部
     */
    public void scrollToBottom() {
        // 判断附件是否为空
        if (getAllAttachmentsCount() > 0) {
            // With no attachments there is nothing new below the text, so no scroll is done.
            Util.scrollToBottom(mScrollView, mRootView);
        }
    }

    /**
     * 从contentet上获取全部附件数量
     */
    public int getAllAttachmentsCount() {
        // Null checks let this run even before init has built the adapters.
        int count = 0;

        if (mVideoAdapter != null && mVideoAdapter.getData() != null) {
            count = count + mVideoAdapter.getData().size();
        }

        if (mVoiceAdapter != null && mVoiceAdapter.getData() != null) {
            count = count + mVoiceAdapter.getData().size();
        }

        if (mFileAdapter != null && mFileAdapter.getData() != null) {
            count = count + mFileAdapter.getData().size();
        }

        if (mImageAdapter != null && mImageAdapter.getData() != null) {
            count = count + mImageAdapter.getData().size();
        }
        return count;
    }

    /**
     * 向EditText上添加@符号
     */
    public void addAtString() {
        // The watcher is removed during the insert so onTextChanged does not strip the "@" again
        // or call processAt a second time.
        contentEt.removeTextChangedListener(this);
        Editable editable = contentEt.getText();
        int index = contentEt.getSelectionStart();
        String atStr = "@";
        editable.insert(index, atStr);
        // The cursor moves past the inserted symbol.
        contentEt.setSelection(index + atStr.length());
        // Re-added here, so the call also registers the watcher if it was not registered before.
        contentEt.addTextChangedListener(this);
    }


    /**
     *
     *  添加    [#]
     */
    public void addTopicString() {
        // Same pattern as addAtString, inserting "#" with the watcher detached.
        contentEt.removeTextChangedListener(this);
        Editable editable = contentEt.getText();
        int index = contentEt.getSelectionStart();
        String atStr = "#";
        editable.insert(index, atStr);
        contentEt.setSelection(index + atStr.length());
        contentEt.addTextChangedListener(this);
    }

    /**
     * 插入表情
     *
     * @param text
     */
    public void insertText(String text) {
        // Expression insertion is left to EditTextUtil.
        EditTextUtil.insertExpressionText(getContext(), this.contentEt, text);
    }

    /**
     * 设置文本输入框状态
     *
     * @param visibility
     */
    public void setTextVisibility(int visibility) {
        // Hides or shows only the text field; the attachment lists keep their own visibility.
        this.contentEt.setVisibility(visibility);
    }


    /**
     * Callbacks from the TextWatcher logic: processAt and processTopic when "@" or "#" is typed,
     * atDelete with the name without its "@", and topicDelete with the index from
     * ContentParser.getTopicIndex.
     */
    public interface OnContentChangeWatcher {
        void processAt();

        void processTopic();

        void atDelete(String string);

        void topicDelete(int index);
    }

    /**
     * Outside listener called after confirmed deletions in onAttachmentDelete.
     */
    public void setOnAttachmentDeleteListener(OnAttachmentDeleteListener onAttachmentDeleteListener) {
        this.mOnAttachmentDeleteListener = onAttachmentDeleteListener;
    }

    /**
     * One pair list per image: its path as file_upload and listType "1"; the fourth argument of
     * each pair is "1" for original images and "0" otherwise.
     */
    public List<List<ExtraNameValuePair>> getImageAttachParamList() {

        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getImages().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getImages().get(i).getFilepath(), "", (getImages().get(i).isOriginal() ? "1" : "0")));
            pairs.add(new ExtraNameValuePair("listType", String.valueOf(INDEX_IMAGE), "", (getImages().get(i).isOriginal() ? "1" : "0")));

            valuePairList.add(pairs);
        }
        return valuePairList;
    }

    /**
     * One pair list per voice with listType "4" and timeLength from FvExtData; a voice without
     * FvExtData would throw here.
     */
    public List<List<ExtraNameValuePair>> getVoiceAttachParamList() {

        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getVoices().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getVoices().get(i).getFilepath()));
            pairs.add(new ExtraNameValuePair("listType", String.valueOf(4)));
            pairs.add(new ExtraNameValuePair("timeLength", String.valueOf(getVoices().get(i).getFvExtData().getTimeLong())));
            valuePairList.add(pairs);
        }
        return valuePairList;
    }

    /**
     * One pair list per video with listType "3"; no original flag is sent.
     */
    public List<List<ExtraNameValuePair>> getVideoAttachParamList() {

        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getVideos().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getVideos().get(i).getFilepath()));
            pairs.add(new ExtraNameValuePair("listType", String.valueOf(3)));
            valuePairList.add(pairs);
        }
        return valuePairList;
    }

    /**
     * Files with http: or https: paths are skipped; the rest get listType "2" and the original
     * flag.
     */
    public List<List<ExtraNameValuePair>> getFileAttachParamList() {

        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getAttachments().size(); i++) {

            MemailFile model = getAttachments().get(i);
            if (!model.getFilepath().startsWith("http:") && !model.getFilepath().startsWith("https:")) {
                List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
                pairs.add(new ExtraNameValuePair("file_upload", getAttachments().get(i).getFilepath(), "",
                        (getAttachments().get(i).isOriginal() ? "1" : "0")));
                pairs.add(new ExtraNameValuePair("listType", String.valueOf(2), "",
                        (getAttachments().get(i).isOriginal() ? "1" : "0")));
                valuePairList.add(pairs);
            }
        }
        return valuePairList;
    }

    /**
     * 获取评论或者动态的附件参数列表
     *
     * @return
     */
    public List<List<ExtraNameValuePair>> getAttachParamList() {

        // Merges all four kinds in the order images, videos, voices, files; only files are
        // filtered for remote paths.
        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getImages().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getImages().get(i).getFilepath(), "", (getImages().get(i).isOriginal() ? "1" : "0")));
            pairs.add(new ExtraNameValuePair("listType", "1", "", (getImages().get(i).isOriginal() ? "1" : "0")));

            valuePairList.add(pairs);
        }

        for (int i = 0; i < getVideos().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getVideos().get(i).getFilepath()));
            pairs.add(new ExtraNameValuePair("listType", "3"));
            valuePairList.add(pairs);
        }

        for (int i = 0; i < getVoices().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            pairs.add(new ExtraNameValuePair("file_upload", getVoices().get(i).getFilepath()));
            pairs.add(new ExtraNameValuePair("listType", "4"));
            valuePairList.add(pairs);
        }

        for (int i = 0; i < getAttachments().size(); i++) {

            MemailFile model = getAttachments().get(i);
            if (!model.getFilepath().startsWith("http:") && !model.getFilepath().startsWith("https:")) {
                List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
                pairs.add(new ExtraNameValuePair("file_upload", getAttachments().get(i).getFilepath(), "",
                        (getAttachments().get(i).isOriginal() ? "1" : "0")));
                pairs.add(new ExtraNameValuePair("listType", "2", "", (getAttachments().get(i).isOriginal() ? "1" : "0")));
                valuePairList.add(pairs);
            }
        }
        return valuePairList;
    }

    /**
     * 未上传的附件带的参数列表
     *
     * @return
     */
    public List<List<ExtraNameValuePair>> getAttachNoUploadParamList() {

        // Same order as getAttachParamList, but each item is kept only when it is not marked
        // uploaded, whatever its path.
        List<List<ExtraNameValuePair>> valuePairList = new ArrayList<List<ExtraNameValuePair>>();
        for (int i = 0; i < getImages().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            MemailFile model = getImages().get(i);
            // An uploaded item adds nothing; its empty pair list is simply dropped.
            if (!model.isUploaded()) {
                pairs.add(new ExtraNameValuePair("file_upload", model.getFilepath(), (model.isOriginal() ? "1" : "0")));
                pairs.add(new ExtraNameValuePair("listType", "1", "", (model.isOriginal() ? "1" : "0")));
                valuePairList.add(pairs);
            }
        }

        for (int i = 0; i < getVideos().size(); i++) {

            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            MemailFile model = getVideos().get(i);
            if (!model.isUploaded()) {
                pairs.add(new ExtraNameValuePair("file_upload", model.getFilepath()));
                pairs.add(new ExtraNameValuePair("listType", "3"));
                valuePairList.add(pairs);
            }
        }

        for (int i = 0; i < getVoices().size(); i++) {
            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            MemailFile model = getVoices().get(i);
            if (!model.isUploaded()) {
                pairs.add(new ExtraNameValuePair("file_upload", model.getFilepath()));
                pairs.add(new ExtraNameValuePair("listType", "4"));
                valuePairList.add(pairs);
            }
        }
        for (int i = 0; i < getAttachments().size(); i++) {
            List<ExtraNameValuePair> pairs = new ArrayList<ExtraNameValuePair>();
            MemailFile model = getAttachments().get(i);
            if (!model.isUploaded()) {
                pairs.add(new ExtraNameValuePair("file_upload", model.getFilepath(), "", (model.isOriginal() ? "1" : "0")));
                pairs.add(new ExtraNameValuePair("listType", String.valueOf("2"), "", (model.isOriginal() ? "1" : "0")));
                valuePairList.add(pairs);
            }
        }

        return valuePairList;
    }

    /**
     * Bottom-anchored, full-width action sheet for deleting one video; the position it holds
     * travels to mAntiFastClickListener through the delete button's tag.
     */
    class VideoDialogAdapter extends DialogAdapter {
        private int mPosition;
        private OnClickListener mOnClickListener;

        /**
         * position is the long-pressed grid position; the listener gets both buttons.
         */
        public VideoDialogAdapter(Context context, int position, OnClickListener onClickListener) {
            super(context);
            this.mPosition = position;
            this.mOnClickListener = onClickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            // Inflated with no parent, so the dialog's width and height come from getWidth and
            // getHeight.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ckp_dialog_attachment_delete, null);
            View delete = view.findViewById(R.id.delete);
            // Stored for the click handler, which reads it back with getTag.
            delete.setTag(mPosition);
            delete.setOnClickListener(mOnClickListener);
            view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            // Full width with wrap-content height, placed at the bottom by getGravity.
            return LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

    /**
     * 设置删除弹窗右按钮颜色
     *
     * @param deleteDialogButtonColor
     */
    public void setDeleteDialogButtonColor(int deleteDialogButtonColor) {
        // Pass 0 to return to the default app_color.
        this.deleteDialogButtonColor = deleteDialogButtonColor;
    }

    /**
     * Title line of the share preview.
     */
    public void setShareTitle(CharSequence text) {
        shareTitle.setText(text);
    }

    public void setShareImage(String filePath) {
        if (filePath != null && filePath.startsWith("http")) {
            ImageLoader.getInstance().displayImage(filePath, shareImage, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + filePath, shareImage, options);
        }
    }

    /**
     * A non-empty avatar goes straight to ImageLoader; otherwise LoadImageUtils is asked to load
     * it by user name.
     */
    public void setShareAvatar(FeedData data) {
        if (StringUtil.isNotEmptyOrNull(data.getAvatar())) {// 本地存在avatar,直接加载
            ImageLoader.getInstance().displayImage(data.getAvatar(), shareImage, options);
        } else {// 从网络下载后加载
            LoadImageUtils.getInstance().loadAvatar(data.getUname(), data.getAvatar(), shareImage);
        }
    }

    /**
     * Body text of the share preview.
     */
    public void setShareContent(CharSequence text) {
        shareContent.setText(text);
    }

    /**
     * Shows or hides the whole preview block.
     */
    public void setShareInfoVisiable(int visiable) {
        shareInfo.setVisibility(visiable);
    }

    /**
     * 更新ImageAdapter
     */
    public void notifyDataSetChangedImg() {
        // Redraws the image grid from the adapter's current data without changing it.
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Video counterpart of notifyDataSetChangedImg.
     */
    public void notifyDataSetChangedVideo() {
        mVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the built-in BucketImageActivity launch when the "+" tile is tapped.
     */
    public interface IChooseImage {
        void chooseImage();
    }

    /**
     * textNumShow gets View.VISIBLE or View.GONE; onTextNumChange gets limit minus length, which
     * can be negative.
     */
    public interface IEditTextNumLister {
        void textNumShow(int textViewVisibility);

        void onTextNumChange(int totaltext);
    }
}
