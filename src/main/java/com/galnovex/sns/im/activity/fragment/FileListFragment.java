/*
 * Shows the current chat group's document library as a paged, pull-to-refresh list, and lets the
 * user open, upload and forward files. initView sets up the list and creates the presenter. It
 * then checks on a worker thread whether the user is banned, which shows or hides the upload
 * button, and loads page 1. Pull-up appends the next page, while pull-down and library-list events
 * reload from page 1. All of these share the page field, which is rolled back when a later page
 * fails. The team and qz ids all come from the host ChatActivity's chat group id, so the casts
 * require that activity as host.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryEvent;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryListEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.LibraryCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.adapter.FileListAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.FileListContract;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.presenter.FileListPresenter;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FileListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private FileListAdapter mAdapter;
    /**
     * One-based number of the last requested page. Pull-up increments it before requesting,
     * pull-down and list events reset it to 1, and a failed later page rolls it back.
     */
    private int page = 1;

    private PullToRefreshListView refreshListView;
    private FileListContract.IPresenter mPresenter;
    private TextView mUploadTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_list;
    }

    @Override
    protected void initView(LayoutInflater mInflater, View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.file_listView);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page), which reach
        // onPullDownToRefresh and onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = refreshListView.getRefreshableView();
        mUploadTv = (TextView) view.findViewById(R.id.upload_file);
        mUploadTv.setOnClickListener(this);

        // Reset so that a re-created view starts again from the first page.
        page = 1;
        initPresenter();
        requestBannedStatus();
        getFileData(page);
        mAdapter = new FileListAdapter(getActivity());
        listView.setAdapter(mAdapter);

        refreshListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Guarded because greenrobot EventBus rejects registering the same subscriber twice, which
        // would happen if the view is created again while the fragment lives. Unregistering waits
        // until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initPresenter() {
        // The view callback only reports forwarding results. It toasts success when ResultUtil
        // accepts the status, and does nothing once the fragment has no context.
        mPresenter = new FileListPresenter(new FileListContract.IView() {
            @Override
            public void onForwardFileResult(int exec, HttpException ex) {
                Context context = getContext();
                if (context == null) return;
                if (ResultUtil.checkStatus(context, exec)) {
                    ToastUtil.showShort(context, R.string.im_forword_success);
                }
            }

        });
    }

    /**
     * Runs the ban lookup on the shared thread pool, then switches back to the UI thread to show
     * the upload button for allowed users and hide it for banned ones. Skipped when the fragment
     * has no activity.
     */
    private void requestBannedStatus() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!ChatGroupHandler.getInstance().isBanned(((ChatActivity) activity).getChatGroupId())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUploadTv.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUploadTv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public FileListFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * EventBus delivers this on the main thread by its method-name convention. It reloads from
     * page 1 and stops the refresh indicator after a fixed 500 ms, whenever the response arrives.
     */
    public void onEventMainThread(final UpdateLibraryListEvent event) {
        page = 1;
        getFileData(page);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 500);
    }

    public void onEventMainThread(final UpdateLibraryEvent event) {
        // Only deletions are handled, and getPosition() is used as the adapter index to remove.
        if (event.isDelete()) {
            mAdapter.remove(event.getPosition());
        }
    }

    @Override
    public void onClick(View v) {
        // The team id is read here on the UI thread, while the group lookup runs on the pool. A
        // missing group falls back to an empty name before the upload page opens on the UI thread.
        if (v.getId() == R.id.upload_file) {
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            final int groupId = getGroupId();
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(((ChatActivity) activity).getChatGroupId());
                    final String groupName = chatGroup != null ? chatGroup.getName() : "";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewLibraryFileUpload(
                                    activity,
                                    JUMPHelper.getQzid(((ChatActivity) activity).getChatGroupId()),
                                    groupId,
                                    groupName
                            );
                        }
                    });
                }
            });
        }
    }

    /**
     * Derives the team id from the host ChatActivity's chat group id, so the fragment must be
     * attached to a ChatActivity for the cast to hold.
     */
    private int getGroupId() {
        return JUMPHelper.getTeamId(((ChatActivity) getActivity()).getChatGroupId());
    }

    /**
     * Requests one page of the library list. Page 1 replaces the adapter contents, with null when
     * the result is empty, and later pages are appended. The page parameter shadows the field, so
     * onError compares the two to tell whether this request is still the latest.
     */
    private void getFileData(final int page) {
        LibraryRequestTool.requestLibraryList(page, getGroupId(), JUMPHelper.getQzid(((ChatActivity) getActivity()).getChatGroupId()), new LibraryCallBack() {
            @Override
            public void onSuccess(Object entity) {
                List<FileModel> onedata = (List<FileModel>) entity;
                if (page == 1 && (onedata == null || onedata.size() == 0)) {
                    mAdapter.setData(null);
                } else if (page == 1) {
                    mAdapter.setData(onedata);
                } else {
                    mAdapter.addData(onedata);
                }
            }

            @Override
            public void onError(HttpException e) {
                // A failed later page is requested again on the next pull-up, and the failure is told.
                if (page > 1 && FileListFragment.this.page == page) {
                    FileListFragment.this.page = page - 1;
                }
                // The fragment may have been detached by the time the error arrives, so the
                // activity is checked before the toast is posted to the UI thread.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(activity, R.string.request_failed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is treated as the list header, so the adapter index is position - 1: a tap at
        // position 3 opens item 2. Folders open a nested library list page, and files open the
        // document viewer with that index.
        if (position > 0) {
            FileModel bean = (FileModel) mAdapter.getItem(position - 1);
            if (bean != null) {
                if (bean.isDir()) {
                    YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewLibraryListPage(getActivity(), JUMPHelper.getQzid(((ChatActivity) getActivity()).getChatGroupId()), 2, getGroupId(), JUMPHelper.safeParseInt(bean.getFid()), bean.getFilename());
                } else {
                    RedirectHelper.startDocView(getContext(), 1, JUMPHelper.getQzid(((ChatActivity) getActivity()).getChatGroupId()), bean.getFid(), position - 1);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list's actual header count. Returning true consumes the long press, so no
        // item click follows.
        int headerViewsCount = refreshListView.getRefreshableView().getHeaderViewsCount();
        showOpDialog((FileModel) mAdapter.getItem(position - headerViewsCount));

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getFileData(page);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pre-increments the field, so the requested page and the field stay equal unless onError
        // later rolls it back.
        getFileData(++page);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * A null model shows nothing. The dialog's only wired action is forward, and its width is set
     * to 70% of the screen width: 1080 px gives 756 px.
     */
    protected void showOpDialog(final FileModel fileModel) {
        if (fileModel == null) return;
        final FragmentActivity ac = getActivity();
        final Dialog dialog = new Dialog(ac, R.style.DialogStyle);
        final View view = LayoutInflater.from(ac).inflate(R.layout.file_list_more_op, null);
        dialog.setContentView(view);

        view.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then re-reads the activity in case the fragment detached while
                // the dialog was open.
                dialog.dismiss();
                ChatActivity activity = (ChatActivity) getActivity();
                if (activity != null) {
                    shareToIm(fileModel, activity.getChatGroupId());
                }
            }
        });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (DensityUtils.getScreenWidth(ac) * 0.70);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The qz id comes from the chat group id and falls back to the user's own qz id when it is not
     * positive. The file id is appended as an fid parameter, so fid 42 adds &fid=42. The URL is
     * stored on the model before the model goes into the bundle for ShareActivity.
     */
    public void shareToIm(FileModel bean, String chatGroupId) {
        Bundle bundle = new Bundle();
        int qzid = JUMPHelper.getQzid(chatGroupId);
        String fileUrl = MAsyncTask.createInvokeUrlNoVersionWithQz(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DOWNLOAD, (qzid > 0) ? qzid : UserInfoManager.getInstance().getQzId(), null) + "&fid=" + bean.getFid();
        bean.setFileDownUrl(fileUrl);
        bundle.putInt("SHARE_MARK", 8);
        bundle.putSerializable("LIBRARY_FILE_ENTITY_MARK", bean);
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
