/*
 * Shows a task's log entries as a two-sided timeline: pull down reloads from the start and pull up
 * fetches more. init sets up the navigation bar, centres the time line, attaches the adapter in
 * both refresh modes, reads the task id and requests the first rows. loadPage records the start
 * offset and turns it into a one-based page of 20 rows. onPostExecute uses that offset to either
 * replace the list or append to it. The adapter alternates left and right layouts by position. For
 * rows with an avatar, it samples a colour from the avatar bitmap, tints the time text with it,
 * and rebuilds the chat-bubble background as a tinted nine-patch, using padding that
 * NinePatchChunk decodes.
 */
package com.selrivo.youpu.app.task;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.vo.TaskLog;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.michaelevans.colorart.library.ColorArt;

/**
 * 
 * 任务时间轴
 *
 */
public class TaskLogActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private LogAdapter adapter;
	private String taskId;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Offset of the most recent request; onPostExecute reads it to choose between replacing and
	 * appending, so it always reflects the latest loadPage call.
	 */
	private int loadStart;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_log);
		NavBar navBar=(NavBar)findViewById(R.id.nav_bar);
		navBar.setBackgroundResource(R.color.app_task_bg);
		navBar.setTitle(R.string.task_progress);
		
		pullToRefreshView=(PullToRefreshListView)findViewById(R.id.timeListV);
		
		View time_line=(View)findViewById(R.id.time_line);
		AbsoluteLayout.LayoutParams params=(AbsoluteLayout.LayoutParams)time_line.getLayoutParams();
		// Moves the time line's x position to half the window width, between the left and right
		// rows.
		params.x=Util.getWindowWidth(this)/2;
		
		adapter=new LogAdapter();
		pullToRefreshView.setAdapter(adapter);
		pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshView.setOnRefreshListener(this);
		
		taskId=getIntent().getStringExtra("task_id");
		
		loadPage(0);
	}
	
	private void loadPage(int start){
		Map<String, String> param=new HashMap<>();	
		loadStart=start;
		// Page numbers are one-based with 20 rows each: start 0 gives page 1, start 20 gives page
		// 2, and start 25 gives ceil(1.25)+1 = 3, so a partial count rounds up.
		int page=(int)Math.ceil((float)start/(float)20)+1;
		param.put("task_id", taskId);
		param.put("page", String.valueOf(page));
		param.put("page_count", String.valueOf(20));
		MAsyncTask.invokeApi(InvokeRequestCategory.TASK,RequestInterface.INVOKE_TASK_GET_LOG,param,this);
	}
	
	@Override
	public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String json) {
		super.onPostExecute(message, requestInterface, json);
		// The refresh indicator is stopped before parsing, so it ends on failed responses too.
		pullToRefreshView.onRefreshComplete();
		Jmodel<List<TaskLog>> jmodel=GsonUtils.getJmodel(json, new TypeToken<List<TaskLog>>(){}.getType());
		if ("0".equals(jmodel.getError_code())) {
			List<TaskLog> logs=jmodel.getData();
			if (logs!=null && logs.size()>0) {
				// Only a non-empty list is applied, so an empty or failed page leaves the current
				// rows on screen. A later page is added below the rows already shown.
				if (loadStart > 0) {
					logs.addAll(0, adapter.items);
				}
				adapter.setData(logs);
			}
		}
		
		HttpResultUtil.showErrorByTipLevel(this, jmodel);
	}

	public class LogAdapter extends BaseAdapter{

		private List<TaskLog> items=new ArrayList<TaskLog>();
		/**
		 * Shared by all rows and overwritten each time a row with an avatar is bound.
		 */
		int bgColor;
		
		public void setData(List<TaskLog> data) {
			this.items=data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Even positions use type 0 (left layout) and odd positions type 1 (right layout);
			// with two view types the list recycles a view only into a row of the same type, so a
			// reused view always has the matching side.
			return position%2==0 ? 0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogViewHolder holder=null;
			if (convertView!=null) {
				holder=(LogViewHolder)convertView.getTag();
			}else {
				holder=new LogViewHolder();
				
				View item=null;
				if (getItemViewType(position)==0) {
					item=LayoutInflater.from(context).inflate(R.layout.item_memail_log_left, parent,false);
				}else {
					item=LayoutInflater.from(context).inflate(R.layout.ckp_item_memail_log_right, parent,false);
				}
				
				holder.timeView=(TextView) item.findViewById(R.id.time);
				holder.dateView=(TextView) item.findViewById(R.id.date);
				holder.titleView=(TextView) item.findViewById(R.id.title);
				holder.avatarView=(ImageView)item.findViewById(R.id.avatar);
				// The layout's own time colours and title background are kept so that rows without
				// an avatar can restore them on a recycled view.
				holder.timeColors=holder.timeView.getTextColors();
				holder.titleBg=holder.titleView.getBackground();
				item.setTag(holder);
				
				convertView=item;
			}
			
			final TaskLog log=items.get(position);
			
			// Rows with an empty avatar get a new row's look back: no avatar, the layout's time
			// colour and bubble, and no click action.
			if (!TextUtils.isEmpty(log.getAvatar())) {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				DisplayImageOptions imgOptions=ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default);
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				// The target size is measured from the avatar view, with 100 by 100 passed as the
				// maximum size.
				ImageSize imgSize= ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(holder.avatarView), new ImageSize(100, 100));
				// The bitmap is loaded synchronously because ColorArt needs it right away; if
				// loading fails, a bundled drawable URI is loaded instead so there is still a
				// bitmap to sample.
				Bitmap bitmap=ImageLoader.getInstance().loadImageSync(log.getAvatar(), imgSize,imgOptions);
				if (bitmap == null) {
					bitmap=ImageLoader.getInstance().loadImageSync("drawable://2130837790", imgSize,imgOptions);
				}
				// The visible avatar is set separately through LoadImageUtils; the bitmap loaded
				// above is used only for colour sampling.
				LoadImageUtils.getInstance().loadAvatar(log.getName(), log.getAvatar(), holder.avatarView);
				ColorArt colorArt=new ColorArt(bitmap);
				bgColor=colorArt.getBackgroundColor();
				// Near-white colours are replaced by the task background colour: a sampled (240,
				// 245, 250) has all channels at or above 230 and is swapped.
				if (Color.red(bgColor)>=230 && Color.green(bgColor)>=230 && Color.blue(bgColor)>=230) {
					bgColor= Util.getMColor(context.getResources(), R.color.app_task_bg);
				}
				
				int resId = 0; 
				// Even rows take the chat_to bubble and odd rows the chat_from bubble, each looked
				// up by resource name.
				if (getItemViewType(position)==0) {
					resId = context.getResources().getIdentifier("chat_to_bg_normal", "drawable", context.getPackageName());
				}else {
					resId = context.getResources().getIdentifier("chat_from_bg_normal", "drawable", context.getPackageName());
				}
				
				
				holder. timeView.setTextColor(bgColor);
				Bitmap bitmap1=BitmapFactory.decodeResource(getResources(), resId);
				Bitmap bitmap2=tint(bitmap1,bgColor);
				// The nine-patch chunk is read from the decoded resource and reused for the tinted
				// copy, which is built from alpha only.
				byte[] chunkData=bitmap1.getNinePatchChunk();
				NinePatchChunk chunk=NinePatchChunk.decode(chunkData);
				// Without a decoded chunk, the title background is left as it was.
				if (chunk!=null) {
					@SuppressWarnings("deprecation")
					Drawable titleDrawable=new NinePatchDrawable(getResources(), bitmap2, chunkData, chunk.padding, null);
					Util.setMBackground(holder.titleView, titleDrawable);
				}
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						// member_id is parsed with Integer.valueOf when the avatar is clicked; a
						// non-numeric id throws NumberFormatException there.
						intent.putExtra("member_id",Integer.valueOf(log.getMember_id()));
						UserInfoActivity.startIfAllowed(context, intent);
					}
				});
			}else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView.setImageDrawable(null);
				holder.avatarView.setOnClickListener(null);
				holder.timeView.setTextColor(holder.timeColors);
				Util.setMBackground(holder.titleView, holder.titleBg);
			}
			
			holder.timeView.setText(log.getHourMin());
			holder.dateView.setText(log.getDate());
			holder.titleView.setText(log.getLog_text());
			return convertView;
		}
	}
	
	private static class LogViewHolder{
		TextView timeView;
		TextView dateView;
		TextView titleView;
		ImageView avatarView;
		ColorStateList timeColors;
		Drawable titleBg;
	}
	
	/**
	 * extractAlpha keeps only the source's alpha, and drawing it with a coloured paint fills every
	 * visible pixel with tintColor. The result is a new ARGB_4444 bitmap the same size as the
	 * source.
	 */
	public Bitmap tint(Bitmap bitmap,int tintColor) {
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);//根据int值创建一个Bitmap 
		Canvas canvasResult = new Canvas(bitmapResult); 
		Paint paint = new Paint();//创建画笔 
		paint.setColor(tintColor); 
		canvasResult.drawBitmap(bitmap.extractAlpha(), 0, 0, paint);//绘制图片 
		
		return bitmapResult;
	}
	
    /**
     * Parses a serialized nine-patch chunk in native byte order, keeping the padding and the div
     * and colour arrays.
     */
    static private class NinePatchChunk {
        public final Rect padding = new Rect();
        public int[] xDivs;
        public int[] yDivs;
        public int[] colors;

        private static void readInts(int[] array, ByteBuffer buffer) {
            for (int i = 0, n = array.length; i < n; i++) {
                array[i] = buffer.getInt();
            }
        }

        private static void checkDivs(int size) {
            // A div count that is zero or odd is rejected with a RuntimeException, since divs come
            // in start/end pairs.
            if (size == 0 || (size & 1) != 0) {
                throw new RuntimeException("invalid nine-patch: " + size);
            }
        }

        public static NinePatchChunk decode(byte[] chunkData) {

            // A bitmap that carries no chunk is no nine-patch either: null, as below.
            if (chunkData == null || chunkData.length == 0) {
                return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(chunkData).order(ByteOrder.nativeOrder());
            // The first byte is a flag; when it is zero, no chunk is built and null is returned.
            boolean wasDeserialized = buffer.get() != 0;
            if (!wasDeserialized) {
                return null;
            }

            NinePatchChunk chunk = new NinePatchChunk();
            // Each count is a single signed byte, so a value above 127 reads as negative and array
            // creation throws.
            chunk.xDivs = new int[buffer.get()];
            chunk.yDivs = new int[buffer.get()];
            chunk.colors = new int[buffer.get()];
            checkDivs(chunk.xDivs.length);
            checkDivs(chunk.yDivs.length);

            // skip 8 bytes
            buffer.getInt();
            buffer.getInt();

            // Padding is stored in the order left, right, top, bottom.
            chunk.padding.left = buffer.getInt();
            chunk.padding.right = buffer.getInt();
            chunk.padding.top = buffer.getInt();
            chunk.padding.bottom = buffer.getInt();

            // skip 4 bytes
            buffer.getInt();

            // The x divs, y divs and colours follow one another directly after the skipped word,
            // so they must be read in this order.
            readInts(chunk.xDivs, buffer);
            readInts(chunk.yDivs, buffer);
            readInts(chunk.colors, buffer);
            return chunk;
        }
    }
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at offset 0, so the response replaces every row.
		loadPage(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks from the current row count, so the response is appended after the rows
		// already shown.
		loadPage(adapter.getCount());
	}
}
