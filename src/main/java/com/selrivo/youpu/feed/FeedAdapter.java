/*
 * Backs a ListView of feed items kept in one list of BaseJob, and picks one of three row views by
 * runtime type: Vote rows, FeedLog rows, and feed content rows for everything else. getItem maps a
 * position to a job, either directly or, when the click listener reports isShowTopJobs and no top
 * listener is set, by skipping jobs marked top; getCount, getItemViewType and getView all go
 * through this mapping. The mutators change the held list in place and then call
 * notifyDataSetChanged. removeJobById and applyTopState match items by id, but use a Vote's fid in
 * place of its id.
 */
package com.selrivo.youpu.feed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selrivo.youpu.view.FeedContentView;
import com.selrivo.youpu.view.FeedVoteView;
import com.selrivo.youpu.view.VoteView;
import com.selrivo.youpu.view.FeedView;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.vo.BaseFeed;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Vote;

import java.util.Iterator;
import java.util.List;

public class FeedAdapter extends BaseAdapter {

	/**
	 * Host callbacks handed to every new FeedContentView and FeedView row; isShowTopJobs also
	 * decides whether top jobs are left out of the positions.
	 */
	public interface FeedClickListener {
		public int getFeedType();
		public boolean isShowTopJobs();
		public boolean isShowActions();
		public boolean isShowFooter();
		public void onJobDetailClicked(BaseJob job);
		public void onJobHidden(BaseJob job);
		public void onJobDeleted(BaseJob job);
		public void onFavToggled(BaseJob job);
		public void onShareClicked(BaseJob job);
		public void onPraiseClicked(BaseJob job);
		public void onReplyClicked(BaseJob job, ReplyData reply);
		public void onFeedLogClicked(FeedLog fl);
	}
	
	/**
	 * Once set, positions map straight onto the list even when isShowTopJobs is true; it is also
	 * handed to each new FeedContentView.
	 */
	public interface FeedTopListener {
		public void onTopChanged(BaseJob job);
	}
	
	public interface ScrollCallback {
		void scrollTo(int position);
	}

	private List<BaseJob> jobs;
	private LayoutInflater inflater = null;
	private FeedClickListener feedClickListener;
	private FeedTopListener topListener;
	private VoteView.VoteActionListener voteClickListener;

	/**
	 * The three type codes must stay in the range 0 to getViewTypeCount() - 1, since BaseAdapter
	 * recycles views per type.
	 */
	private final int typeFeed = 0;
	private final int typeVote = 1;
	private final int typeLog = 2;

	public boolean showQzName;

	public void setShowQzName(boolean showQzName) {
		this.showQzName = showQzName;
	}

	public void setTopListener(FeedTopListener topListener) {
		this.topListener = topListener;
	}

	public FeedAdapter(Fragment fragment, FeedClickListener listner) {
		this(fragment.getActivity(), listner);
	}

	public FeedAdapter(Context context, FeedClickListener listner) {
		super();
		inflater = LayoutInflater.from(context);
		this.feedClickListener = listner;
	}

	public void setVoteClickListener(VoteView.VoteActionListener voteClickListener) {
		this.voteClickListener = voteClickListener;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getCount() {
		// Example: five jobs, two marked top, with isShowTopJobs true and no top listener, gives
		// 3; setting a top listener makes it 5, which matches the direct mapping getItem uses in
		// that case.
		int count = 0;
		if (jobs != null) {
			// 置顶动态单独显示时，只计算非置顶的动态
			if (feedClickListener != null && feedClickListener.isShowTopJobs()) {
				for (BaseJob job : jobs) {
					if (!job.isTop()) {
						count++;
					}
				}
			} else {
				count = jobs.size();
			}
			if (topListener != null) {
				count = jobs.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (topListener != null) {
			return jobs.get(position);
		} else if (feedClickListener == null || !feedClickListener.isShowTopJobs()) {
			return jobs.get(position);
		} else {
			// Counts only non-top jobs, so position 0 is the first non-top job: for [T, A, T, B],
			// position 1 returns B. A position past the last non-top job returns null.
			BaseJob ret = null;
			int index = -1;
			for (BaseJob job : jobs) {
				if (!job.isTop()) {
					index++;
					if (index == position) {
						ret = job;
						break;
					}
				}
			}
			return ret;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts whenever rows are added or removed.
		return position;
	}

	public List<BaseJob> getJobs() {
		return jobs;
	}

	@Override
	public int getItemViewType(int position) {
		// Vote is tested first; anything that is neither a Vote nor a FeedLog, including a null
		// item, falls to typeFeed.
		BaseJob job = (BaseJob) getItem(position);
		if(job instanceof Vote)
			return typeVote;
		if (job instanceof FeedLog)
			return typeLog;
		else
			return typeFeed;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view;
		BaseFeed feed;
		switch (getItemViewType(position)) {
		case typeFeed:
			FeedContentView item = null;
			// A new row stores itself as its own tag so that recycled rows are recovered through
			// getTag. showQzName and the listeners are applied only here, so a later setShowQzName
			// reaches only rows created afterwards.
			if (convertView == null) {
				item = new FeedContentView(inflater.getContext(), 0);
				item.setShowQzName(showQzName);
				item.setOnFeedClickedListener(feedClickListener);
				item.setOnFeedTopListener(topListener);
				item.setTag(item);
				view = item;
			} else {
				item = (FeedContentView) convertView.getTag();
				view = convertView;
			}
			feed = (BaseFeed) getItem(position);
			if (feed instanceof FeedData) {
				item.setOptionsHidden(((FeedData) feed).isSystem());
			}
			if (feed instanceof FeedData) {
				item.setFeed((FeedData) feed, position, new ScrollCallback() {
					@Override
					public void scrollTo(int position) {
						// setSelection counts header views but the callback gets an adapter
						// position, so the header count is added: with one header, position 4
						// selects 5.
						ListView view = (ListView) parent;
						view.setSelection(view.getHeaderViewsCount() + position);
					}
				});
			}
			break;
		case typeVote:
			FeedVoteView voteView;
			Vote vote = (Vote) getItem(position);
			if (convertView == null) {
				voteView = new FeedVoteView(inflater.getContext());
				voteView.setOnVoteClickListener(voteClickListener);
				view = voteView;
			} else {
				// Vote rows are recycled by casting convertView directly; no tag is used.
				voteView = (FeedVoteView) convertView;
				view = convertView;
			}
			voteView.setVote(vote);
			break;
		case typeLog:
			FeedView feedv1;
			FeedLog log;
			if (convertView == null) {
				feedv1 = new FeedView<FeedLog>(inflater.getContext());
				feedv1.setOnFeedClickedListener(feedClickListener);
				feedv1.setTag(feedv1);
				view = feedv1;
			} else {
				feedv1 = (FeedView) convertView.getTag();
				view = convertView;
			}
			log = (FeedLog) getItem(position);
			feedv1.setFeed(log);
			break;
		default:
			// getItemViewType only returns the three handled codes.
			view = new View(inflater.getContext());
			break;
		}
		return view;
	}

	public void setJobs(List<BaseJob> jobs) {
		// Keeps the caller's list by reference, so appendJobs, addJob and the removals change that
		// same list. A null list is allowed and gives a count of 0.
		this.jobs = jobs;
		notifyDataSetChanged();
	}

	public void appendJobs(List<BaseJob> jobs) {
		// Does nothing until setJobs has supplied a non-null list.
		if (jobs != null && this.jobs != null) {
			this.jobs.addAll(jobs);
			notifyDataSetChanged();
		}
	}

	public void addJob(BaseJob job) {
		// Inserts at the head; requires that setJobs has already supplied a non-null list.
		jobs.add(0, job);
		notifyDataSetChanged();
	}

	public void removeJob(BaseJob job) {
		if (job != null && jobs != null) {
			int position = -1;
			// Looks for the job by reference. On the way, any FeedData whose inner getSFeed has
			// the job's id gets that inner id set to -1; only entries up to and including the
			// match are checked.
			for (int i = 0; i < jobs.size(); i++) {
				BaseJob tmpJob = jobs.get(i);
				if (tmpJob instanceof FeedData) {
					FeedData sFeed = ((FeedData) tmpJob).getSFeed();
					if (sFeed != null && sFeed.getId() == job.getId()) {
						sFeed.setId(-1);
					}
				}
				if (tmpJob == job) {
					position = i;
					break;
				}
			}
			// Position 0 has no predecessor, so no reset happens there. A job that is not found
			// leaves position at -1 and nothing is removed, but notifyDataSetChanged still runs.
			if (position > 0) {
				// 删除动态时，将上一条动态的moreId设置为0
				jobs.get(position-1).setMoreId(0);
			}
			if (position >= 0) {
				jobs.remove(position);
			}
			notifyDataSetChanged();
		}
	}

	public void updateFeed(FeedData feed) {
		// Replaces the first entry whose plain getId equals the feed's id, Votes included;
		// requires a non-null list.
		for (int i = 0; i < jobs.size(); i++) {
			BaseJob job = jobs.get(i);
			if (job.getId() == feed.getId()) {
				jobs.set(i, feed);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void removeJobById(int id) {
		// An id of -1 is ignored; removeJob writes that value into inner feeds.
		if (id != -1) {
			BaseJob job = null;
			int pid = 0;
			// job trails one step behind tmp, so when a match is removed, the entry just before it
			// gets moreId 0. Types other than FeedData, FeedLog and Vote use pid 0, so an id of 0
			// removes the first of them.
			for (Iterator<BaseJob> iter = jobs.iterator(); iter.hasNext();) {
				BaseJob tmp = iter.next();
				if (tmp instanceof FeedData || tmp instanceof FeedLog) {
					pid = tmp.getId();
				} else if(tmp instanceof Vote) {
					pid = ((Vote)tmp).getFid();
				} else {
					pid = 0;
				}
				if (pid == id) {
					if (job != null) {
						job.setMoreId(0);
					}
					iter.remove();
					break;
				}
				job = tmp;
			}
			notifyDataSetChanged();
		}
	}

	public void setTopJobs(List<BaseJob> topJobs) {
		// Clears top on every entry first, so only jobs in the latest topJobs stay marked.
		if (jobs != null) {
			for (BaseJob job : jobs) {
				job.setTop(0);
			}
		}

		if (topJobs != null) {
			for (BaseJob job : topJobs) {
				applyTopState(job);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Updates every matching entry, not only the first, and returns true if any matched. A job of
	 * another type gets id 0 and so matches every entry whose _id is also 0.
	 */
	public boolean applyTopState(BaseJob job) {
		int id = 0;
		if (job instanceof FeedData || job instanceof FeedLog) {
			id = job.getId();
		} else if(job instanceof Vote) {
			id = ((Vote)job).getFid();
		}
		boolean ret = false;
		if (jobs != null) {
			int _id = 0;
			for (BaseJob tmp : jobs) {
				if (tmp instanceof FeedData || tmp instanceof FeedLog) {
					_id = tmp.getId();
				} else if(tmp instanceof Vote) {
					_id = ((Vote)tmp).getFid();
				} else {
					_id = 0;
				}
				if (id == _id) {
					ret = true;
					tmp.setTop(job.getIsTop());
				}
			}
		}

		return ret;
	}
}
