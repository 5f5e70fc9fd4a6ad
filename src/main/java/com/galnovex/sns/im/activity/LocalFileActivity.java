package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.ui.component.topbar.LocalFileBackBtnFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks files from the device storage: one page per folder (the back key goes up a folder); files
 * are checked, and the send button returns them as LOCAL_FILE_LIST (FileItems).
 */
public class LocalFileActivity extends SimpleTopbarActivity {

    public static final String EXTRA_ROOT_PATH = "EXTRA_ROOT_PATH";
    private final ArrayList<FileItem> selected = new ArrayList<FileItem>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_file);
        findViewById(R.id.local_file_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("LOCAL_FILE_LIST", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        String root = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        openDir(root != null ? root : Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_local_file_title);
    }

    @Override
    protected Class<?> getTopbarLeftFunc() {
        return LocalFileBackBtnFunc.class;
    }

    void openDir(String path) {
        DirFragment fragment = new DirFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ROOT_PATH, path);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.local_file_container, fragment)
                .addToBackStack(path).commit();
    }

    boolean isSelected(File file) {
        for (FileItem item : selected) {
            if (item.getFilePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    void toggle(File file) {
        for (FileItem item : selected) {
            if (item.getFilePath().equals(file.getAbsolutePath())) {
                selected.remove(item);
                return;
            }
        }
        FileItem item = new FileItem();
        item.setFileName(file.getName());
        item.setFilePath(file.getAbsolutePath());
        item.setSize(file.length());
        selected.add(item);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * One folder: its sub-folders first, then its files, each by name.
     */
    public static class DirFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final LocalFileActivity activity = (LocalFileActivity) getActivity();
            File dir = new File(getArguments().getString(EXTRA_ROOT_PATH));
            File[] children = dir.listFiles();
            final List<File> files = new ArrayList<File>(children == null ? new ArrayList<File>() : Arrays.asList(children));
            java.util.Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            final ListView listView = new ListView(activity);
            listView.setId(R.id.local_file_list);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<File>(activity, android.R.layout.simple_list_item_multiple_choice, files) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                    File file = getItem(position);
                    view.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                    view.setChecked(!file.isDirectory() && activity.isSelected(file));
                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    File file = files.get(position);
                    if (file.isDirectory()) {
                        activity.openDir(file.getAbsolutePath());
                    } else {
                        activity.toggle(file);
                        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
            return listView;
        }
    }
}
