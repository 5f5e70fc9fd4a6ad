/*
 * Browses device storage one folder level at a time and lets the user tick up to nine files in the
 * shown folder. onActivityCreated loads entries on a new thread. With no path argument it lists
 * card mount points found in the mount command output plus primary storage; otherwise getFileList
 * lists the direct children of the given folder. The filled list and its file count reach mHandler
 * as message 1, which replaces files and builds a FloderListAdapter. Tapping a folder pushes
 * another instance of this fragment for that path onto the back stack, while tapping a file
 * toggles it, and size, fileSize and the host GalleryActivity's labels follow the ticks.
 */
package com.selrivo.youpu.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrivo.youpu.library.GalleryActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.FloderListAdapter;
import com.selrivo.youpu.library.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.WeakHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends Fragment {
    public static final String STACK = FolderListFragment.class.getSimpleName();

    private ListView list;
    private FloderListAdapter mAdapter;

    /**
     * Folder to list, taken from the PATH argument; null or empty selects the top-level storage
     * listing.
     */
    private String path;
    public static final String PATH = "path";

    private Context mContext;

    private View view;

    /**
     * Entries shown by the list, folders and files mixed; message 1 replaces the whole list rather
     * than appending to it.
     */
    private List<MediaModel> files = new ArrayList<>();

    private GalleryActivity mActivity;
    //选中文件夹中的文件
    private int size = 0;
    //非文件夹中的文件
    private int fileSize = 0;

    /**
     * Message 1 carries the list the loader thread filled and its file count; it replaces files,
     * and only then is the adapter built.
     */
    private WeakHandler<FolderListFragment> mHandler = new WeakHandler<FolderListFragment>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull FolderListFragment ref) {
            switch (msg.what) {
                case 1:
                    ref.files = (List<MediaModel>) msg.obj;
                    ref.fileSize = msg.arg1;
                    // The counter resets because every entry in a freshly loaded list starts
                    // unticked.
                    ref.size = 0;
                    ref.setAdapter();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call with no parent, so the list and its click listener are rebuilt
        // each time the view is created.
        view = inflater.inflate(R.layout.fragment_view_folder, null);
        mContext = getActivity();
        mActivity = (GalleryActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString(PATH);
        }
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = files.get(position).getUrl();
                File file = new File(url);
                if (file.isDirectory()) {
                    FolderListFragment fragment = new FolderListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(PATH, url);
                    fragment.setArguments(bundle);
                    // The child listing is added over the R.id.fragment container without removing
                    // this one and is put on the back stack under STACK, so back returns to this
                    // folder as it was.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment, fragment);
                    transaction.addToBackStack(STACK);
                    transaction.commit();
                } else {
                    // Same nine-item cap as the media listing: a ticked file can always be
                    // unticked, but an unticked one is ticked only while fewer than nine are.
                    if (files.get(position).isStatus() || size < 9) {
                        files.get(position).setStatus(!files.get(position).isStatus());
                    } else {
                        ToastUtil.showShortToast(getActivity(), getString(R.string.choose_limit_9));
                        return;
                    }
                    if (files.get(position).isStatus()) {
                        size++;
                    } else {
                        size--;
                    }
                    // fileSize counts only files, so the label switches to clear-all once every
                    // file in this folder is ticked; folders never count.
                    if (size == fileSize) {
                        mActivity.setRightText("全不选");
                    } else {
                        mActivity.setRightText("全选");
                    }
                    mActivity.setUploadText(size);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public List<MediaModel> getSelectList() {
        List<MediaModel> models = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // Folders also carry a status, so they are excluded by checking the filesystem at call
            // time.
            if (!new File(files.get(i).getUrl()).isDirectory() && files.get(i).isStatus()) {
                models.add(files.get(i));
            }
        }
        return models;
    }

    /**
     * 全选 全不选功能
     *
     * @param flag true为全选false全不选
     */
    public int selectAllOrNo(boolean flag) {
        // Counts the non-folder entries while setting their status and leaves folders alone; with
        // 3 folders and 5 files, true ticks the 5 and returns 5, and false unticks them and
        // returns 0.
        size = 0;
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i).getUrl());
            if (!file.isDirectory()) {
                size++;
                files.get(i).setStatus(flag);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (flag) {
            return size;
        } else {
            return size = 0;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading runs on a plain thread into a new list, which replaces files on the UI thread,
        // so a re-created view does not duplicate entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaModel> loaded = new ArrayList<>();
                int loadedFileSize = 0;
                // An empty path means the top level, which shows card mount points and primary
                // storage rather than one folder.
                if (TextUtils.isEmpty(path)) {
                    if (StorageUtil.hasSDCard()) {
                        // Any failure while reading the mount output is swallowed, keeping
                        // whatever entries were already added.
                        try {
                            Runtime runtime = Runtime.getRuntime();
                            // Reads the mount command output line by line; a line containing
                            // extSdCard is split on spaces and its second field taken as the mount
                            // point, so a line like dev /storage/extSdCard vfat yields
                            // /storage/extSdCard.
                            Process proc = runtime.exec("mount");
                            InputStream is = proc.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            BufferedReader br = new BufferedReader(isr);
                            String line;
                            while ((line = br.readLine()) != null) {
                                if (line.contains("extSdCard")) {
                                    String[] arr = line.split(" ");
                                    String path = arr[1];
                                    File file = new File(path);
                                    // Only mount points that exist as folders are listed, and they
                                    // are listed as folder entries.
                                    if (file.isDirectory()) {
                                        loaded.add(new MediaModel(file.getPath(),//文件路径
                                                false,//checkbox状态
                                                false,
                                                file.getName(),//文件名称
                                                file.getName(),
                                                file.lastModified(),//文件修改时间
                                                file.length(), //文件大小
                                                "folder"));//文件类型
                                    }
                                }
                            }
                            isr.close();
                        } catch (Exception e) {
                        }
                    }

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = Environment.getExternalStorageDirectory();
                        if (file != null && file.isDirectory()) {
                            // If a card folder was found, primary storage is added beside it as
                            // one more folder entry; otherwise its contents are listed directly
                            // and their file count kept.
                            if (StorageUtil.hasSDCard() && loaded.size() > 0) {
                                loaded.add(new MediaModel(file.getPath(),//文件路径
                                        false,//checkbox状态
                                        false,
                                        file.getName(),//文件名称
                                        file.getName(),
                                        file.lastModified(),//文件修改时间
                                        file.length(), //文件大小
                                        "folder"));//文件类型
                            } else {
                                loadedFileSize += getFileList(file.getPath(), loaded);
                            }
                        }
                    }
                } else {
                    loadedFileSize += getFileList(path, loaded);
                }
                // The list and its file count travel in the message, so files is replaced only on
                // the handler's thread; root folder entries add nothing to the count.
                mHandler.sendMessage(Message.obtain(mHandler, 1, loadedFileSize, 0, loaded));
            }
        }).start();
    }

    /**
     * Appends the direct children of one folder to target, without recursion. listFiles returns
     * null for a missing, unreadable or non-folder path, and then nothing is added. Folders are
     * always added. Files are added only when their extension is listed below and their length is
     * above zero, and the count of added files is returned.
     */
    private int getFileList(String path, List<MediaModel> target) {
        int added = 0;
        File[] fileList = new File(path).listFiles();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                String url = file.getPath();
                if (file.isDirectory()) {
                    target.add(new MediaModel(file.getPath(),//文件路径
                            false,//checkbox状态
                            false,
                            file.getName(),//文件名称
                            file.getName(),
                            file.lastModified(),//文件修改时间
                            file.length(), //文件大小
                            "folder"));//文件类型
                } else {
                    boolean isDoc = false;
                    // The type is the text after the last dot, compared case-sensitively, so
                    // Report.PDF gives PDF and is not listed; the same text is stored as the
                    // entry's type.
                    String mimeType = getMimeType(url);
                    //文档mimeType
                    if ("doc".equals(mimeType) || "docx".equals(mimeType) || "wps".equals(mimeType) || "dps".equals(mimeType) || "wpt".equals(mimeType)) {
                        isDoc = true;
                    } else if ("pot".equals(mimeType)
                            || "potx".equals(mimeType)
                            || "ppt".equals(mimeType)
                            || "pptx".equals(mimeType)
                            || "dpt".equals(mimeType)
                            || "pps".equals(mimeType)
                            || "ppsx".equals(mimeType)) {
                        isDoc = true;
                    } else if ("xls".equals(mimeType) || "xlsx".equals(mimeType)) {
                        isDoc = true;
                    } else if ("txt".equals(mimeType)) {
                        isDoc = true;
                    } else if ("pdf".equals(mimeType)) {
                        isDoc = true;
                        //算不上文档的压缩包 视频 音频
                    } else if ("rar".equals(mimeType) || "zip".equals(mimeType) || "gz".equals(mimeType) || "mdb".equals(mimeType)) {
                        isDoc = true;
                    } else if ("avi".equals(mimeType) || "rmvb".equals(mimeType) || "rm".equals(mimeType) || "asf".equals(mimeType) || "divx".equals(mimeType)
                            || "mpg".equals(mimeType) || "mpeg".equals(mimeType) || "mpe".equals(mimeType) || "wmv".equals(mimeType) || "mp4".equals(mimeType) || "mkv".equals(mimeType) || "vob".equals(mimeType) || "flv".equals(mimeType)) {
                        isDoc = true;
                    } else if ("jpg".equals(mimeType) || "jpeg".equals(mimeType) || "bmp".equals(mimeType) || "psd".equals(mimeType)
                            || "divx".equals(mimeType) || "gif".equals(mimeType) || "png".equals(mimeType) || "tiff".equals(mimeType)) {
                        isDoc = true;
                    } else if ("mp3".equals(mimeType) || "wav".equals(mimeType) || "wma".equals(mimeType)) {
                        isDoc = true;
                    }
                    // Zero-length files are skipped even when their extension matches.
                    if (isDoc && file.length() > 0) {
                        target.add(new MediaModel(file.getPath(),//文件路径
                                false,//checkbox状态
                                false,
                                file.getName(),//文件名称
                                file.getName(),
                                file.lastModified(),//文件修改时间
                                file.length(), //文件大小
                                mimeType));//文件类型
                        // Only files raise the returned count; folders added above do not.
                        added++;
                    }
                }
            }
        }
        return added;
    }

    private void setAdapter() {
        // A new adapter is built over the current files on every load; it is called from message
        // 1, on the handler's thread.
        mAdapter = new FloderListAdapter(mContext, files);
        list.setAdapter(mAdapter);
    }

    public static String getMimeType(String path) {
        // Returns everything after the last dot; with no dot, lastIndexOf gives -1 and the whole
        // path comes back, and a dot only in a folder name, as in /a.b/readme, gives b/readme.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public String getInnerSDCardPath() {
        // Gives the primary storage path when it is mounted, otherwise an empty string.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return "";
        }
    }

    public List<String> getExtSDCardPath() {
        // Uses the same mount-output parsing as the loader thread but returns only the paths; on a
        // read failure it returns whatever was collected so far.
        List<String> lResult = new ArrayList<String>();
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    String[] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        lResult.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
        }
        return lResult;
    }
}
