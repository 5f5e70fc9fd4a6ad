/*
 * Shows locally saved drafts in a pull-to-refresh list and lets the user delete or resend each
 * one. A DraftLoader reads the drafts from DraftInfo in the background, and onLoadFinished hands
 * them to showDrafts, which fills the DraftAdapter. Every path that changes drafts ends in
 * loadDrafts, which restarts loader 0: pulls, bus events, resends and the first view creation. Bus
 * events that arrive while the fragment is hidden only set pendingReload, and onResume then
 * reloads once. The adapter's row click either deletes the draft from every store it lives in or
 * queues a background job to post it again.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.path.android.jobqueue.JobManager;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.DeleteFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.jobs.AsyncAddJobCallback;
import com.galnovex.chaoke.base.esn.jobs.PostFeedOrMemailJob;
import com.galnovex.chaoke.base.esn.jobs.PostScheduleJob;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ContentWithMutliAttachmentView;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The host activity is expected to implement IProgressDialog and to be a DraftActivity, because
 * showDrafts casts it and calls both without checking.
 */
public class DraftListFragment extends Fragment implements LoaderManager.LoaderCallbacks, PullToRefreshBase.OnRefreshListener2 {

    protected PullToRefreshListView listView;
    protected View emptyView;
    protected IProgressDialog progressDialog;

    private JobManager jobManager;
    private DraftAdapter adapter;
    /**
     * Set when an event arrives while the fragment is not visible; onResume uses it for a single
     * reload and then clears it.
     */
    private boolean pendingReload;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // These casts are unchecked; the only loader created here is DraftLoader, whose result is
        // the list from DraftInfo.getDrafts.
        showDrafts((Loader<List<Draft>>) loader, (List<Draft>) data);
    }

    @Override
    public Loader<List<Draft>> onCreateLoader(int id, Bundle args) {
        return new DraftLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // progressDialog is set only for hosts that implement IProgressDialog; for any other host
        // it stays null.
        if (activity instanceof IProgressDialog) {
            progressDialog = (IProgressDialog) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DraftAdapter(getActivity());
        // Registration stays in place until onDestroy, so events also reach onEventMainThread
        // while the fragment is hidden.
        EventBus.getDefault().register(this);
        jobManager = JobManagerWrapper.getInstance().getJobManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draft, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.xListView);
        listView.getRefreshableView().setFastScrollEnabled(true);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty);
        // Loading starts as soon as the view exists, so rows appear without a pull.
        loadDrafts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reload that was deferred because an event arrived while the fragment was
        // hidden.
        if (pendingReload) {
            loadDrafts();
            pendingReload = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from unregister is printed and swallowed, so destruction still finishes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        adapter.setDeleteMode(deleteMode);
    }

    public boolean isDeleteMode() {
        return adapter.isDeleteMode();
    }

    protected void loadDrafts() {
        // restartLoader with id 0 discards a running DraftLoader and starts a fresh query, so when
        // calls overlap only the newest query delivers to onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void showDrafts(Loader<List<Draft>> loader, List<Draft> drafts) {
        progressDialog.dismissProgressDialog();
        // A null list and an empty list both show the empty view.
        emptyView.setVisibility(drafts == null || drafts.size() == 0 ? View.VISIBLE : View.GONE);
        DraftActivity draftActivity = (DraftActivity) getActivity();
        // The host uses the list to set its right-hand nav mode, for example whether a delete
        // toggle makes sense.
        draftActivity.updateRightMode(drafts);
        updateDrafts(drafts, 0);
    }

    private void updateDrafts(List<Draft> drafts, int type) {
        if (listView != null) {
            // The refresh spinner is stopped on every load, whether or not a pull started it.
            listView.onRefreshComplete();
        }
        adapter.setDrafts(drafts);
    }

    /**
     * Any EventFactory.Event triggers a reload; the event's content is not read.
     */
    public void onEventMainThread(EventFactory.Event event) {
        if (isVisible()) {
            loadDrafts();
        } else {
            pendingReload = true;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadDrafts();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadDrafts();
    }

    static class DraftLoader extends MAsyncTaskLoader {

        @Override
        public Object loadInBackground() {
            return queryDrafts();
        }

        public DraftLoader(Context context) {
            super(context);
            // mark content as changed so the first start triggers a load
            onContentChanged();
        }

        public List<Draft> queryDrafts() {
            List<Draft> drafts = DraftInfo.getDrafts();
            return drafts;
        }

    }

    private class DraftAdapter extends BaseAdapter {
        private List<Draft> drafts;
        private boolean deleteMode;
        private LayoutInflater inflater = null;

        public DraftAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Before the first load drafts is null, and the list shows zero rows.
            return drafts == null ? 0 : drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DraftViewHolder holder;
            // New rows are inflated once and cache their child views in a DraftViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new DraftViewHolder();
                convertView = inflater.inflate(R.layout.feed_draft_content, parent, false);
                holder.operationIcon = (ImageView) convertView.findViewById(R.id.operation_iv);
                holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
                holder.attachmentView = (ContentWithMutliAttachmentView) convertView.findViewById(R.id.content_with_attachment);
                holder.typeText = (TextView) convertView.findViewById(R.id.draft_type_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.tipText = (TextView) convertView.findViewById(R.id.draft_tip);
                convertView.setTag(holder);
            } else {
                holder = (DraftViewHolder) convertView.getTag();
            }

            final Draft draft = drafts.get(position);
            // In delete mode the icon is a red dot; otherwise it is a resend icon.
            holder.operationIcon.setImageResource(deleteMode ? R.drawable.red_dot : R.drawable.resend_draft);

            CharSequence charSequence = ContentParser.getInstance().parsorContent(draft.getContent(), getActivity(), true, null, null, null);
            holder.contentText.setText(charSequence);

            Files files = draft.getFiles();
            if (files != null && files.hasFile()) {
                holder.attachmentView.setVisibility(View.VISIBLE);
                holder.attachmentView.setAllFile(files);
            } else {
                holder.attachmentView.setVisibility(View.GONE);
            }

            holder.typeText.setText(draft.getTypeDesc());
            holder.timeText.setText(draft.getCreatedTime());
            // Status 0 shows the sending tip in black; any other status shows the network tip in
            // the draft text color.
            holder.tipText.setText(draft.getStatus() == 0 ? R.string.draft_tip_sending : R.string.draft_tip_net);
            holder.tipText.setTextColor(draft.getStatus() == 0 ? getResources().getColor(R.color.color_black) : getResources().getColor(R.color.user_draft_text_color));
            holder.operationIcon.setOnClickListener(new AntiFastClickListener() {
                @Override
                public void onValidClick(View v) {
                    if (deleteMode) {
                        // A draft with status 0 cannot be deleted; the user only gets a toast.
                        if (draft.getStatus() == 0) {
                            ToastUtil.showToast(getActivity(), "正在发送中...");
                        } else {
                            // The row is first removed from the adapter's own list by its captured
                            // position, and notifyDataSetChanged below redraws the list without
                            // waiting for a reload.
                            drafts.remove(position);
                            // A draft with status 1 and a nonzero job id has that id passed to the
                            // job manager's a method before its record is removed.
                            if (draft.getStatus() == 1 && draft.getJobId() != 0) {
                                JobManagerWrapper.getInstance().getJobManager().a(draft.getJobId());
                            }
                            DraftInfo.removeDraft(draft.getId());
                            EventBus.getDefault().post(new DeleteFeedOrMemailEvent(draft.getUuid(), draft.getType(), draft.getId()));
                            notifyDataSetChanged();
                            // draftType chooses which local store also drops the row keyed by
                            // uuid: 0 feeds (and marks the activity result OK), 1 mail, 2 replies,
                            // 3 schedules; other values touch nothing else.
                            switch (draft.getDraftType()) {
                                case 0:
                                    FeedInfo.deleteFeedLocal(draft.getUuid());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    break;
                                case 1:
                                    // Double quotes in the uuid text are doubled so that it stays
                                    // inside the quoted SQL literal, for example a"b becomes
                                    // "a""b".
                                    MailDb.getInstance().delete("delete from Memail where id_ukey = \"" + String.valueOf(draft.getUuid()).replace("\"", "\"\"") + "\"");
                                    break;
                                case 2:
                                    DbInfo.Reply.deleteReply(draft.getUuid());
                                    break;
                                case 3:
                                    ScheduleData.deleteScheduleByUkey(draft.getUuid());
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (draft.getStatus() == 1) {
                        // The draft is marked 0 (sending) before the connectivity check. When
                        // offline it is set back to 1, and a FailedFeedOrMemailEvent is posted.
                        DraftInfo.updateDraft(draft.getId(), 0);
                        if (!NetWorkUtils.isConnectivity(getActivity())) {
                            DraftInfo.updateDraft(draft.getId(), 1);
                            EventBus.getDefault().post(new FailedFeedOrMemailEvent(draft.getUuid(), draft.getType(), draft.getId()));
                        } else {
                            // The callback is given the draft id, so the job that is added can be
                            // linked to this draft.
                            AsyncAddJobCallback callback = new AsyncAddJobCallback(draft.getId());
                            String url = draft.getUrl();
                            // Only the job group "post_scheduel" is posted with PostScheduleJob;
                            // every other group uses PostFeedOrMemailJob with a trailing 0.
                            if ("post_scheduel".equals(Draft.getJobGroupName(draft.getType()))) {
                                jobManager.addJobInBackground(new PostScheduleJob(draft.getType(), Draft.getJobGroupName(draft.getType()), draft.getUuid(), draft.getId(), url, draft.getParams()), callback);
                            } else {
                                jobManager.addJobInBackground(new PostFeedOrMemailJob(draft.getType(), Draft.getJobGroupName(draft.getType()), draft.getUuid(), draft.getId(), url, draft.getParams(), 0), callback);
                            }
                            // The reload redraws the row with its new status 0 and the sending
                            // tip.
                            loadDrafts();
                        }
                    } else {
                        // Outside delete mode, any status other than 1 (including 0) only shows a
                        // toast.
                        ToastUtil.showToast(getActivity(), "正在发送，请稍后...");
                    }
                }
            });
            return convertView;
        }

        public void setDrafts(List<Draft> drafts) {
            // The adapter keeps the caller's list reference, so removals in getView change that
            // same list.
            this.drafts = drafts;
            notifyDataSetChanged();
        }

        public void setDeleteMode(boolean deleteMode) {
            // Redraws every row so the icons switch between delete and resend.
            this.deleteMode = deleteMode;
            notifyDataSetChanged();
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }
    }

    private class DraftViewHolder {
        ImageView operationIcon;
        TextView contentText;
        ContentWithMutliAttachmentView attachmentView;
        TextView typeText;
        TextView timeText;
        TextView tipText;
    }
}
