/*
 * Renders a vote as a list inside an inflated layout and lets the user pick options and submit
 * them. bindVote reads the vote's over and joined flags and installs one of two adapters.
 * OptionSelectAdapter turns taps on check icons into entries in a map keyed by list position.
 * VoteStatAdapter draws a result bar for each option. Each tap recomputes the selection and arms
 * or disarms the vote button. Once armed, the button's voteClickListener reads the same map back
 * through the adapter field and posts the chosen option ids through MAsyncTask to the listener
 * passed into bindVote.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.VoteAdapter;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.EffectListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.chaoke.base.esn.vo.VoteOption;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoteOptionView extends LinearLayout implements AdapterView.OnItemClickListener{
    private ListView listView;
    private Vote vote;
    /**
     * Set by bindVote only in the selectable state. The check-icon handler and voteClickListener
     * both read selections through this field, so they act on whichever adapter bindVote created
     * last.
     */
    private OptionSelectAdapter adapter;
    private Context context;
    /**
     * Receives the result of the vote post and is replaced on every bindVote.
     */
    private MAsyncTask.OnTaskListener taskListener;
    private TextView voteLabel;
    public VoteOptionView(Context context) {
        super(context);
        initView(context);
    }

    public VoteOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout with this view as the attached root, so the list and label lookups below
     * find children of this view; both constructors call it before anything else.
     */
    public void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.app_vote_option_view, this, true);
        listView = (ListView) findViewById(R.id.vote_optionlist);
        voteLabel = (TextView)findViewById(R.id.tv_vote);
    }

    /**
     * Chooses one of three states. An open vote not yet joined (isover 0, isjoined "0") shows
     * selectable options. isover 2 shows the options without tap handling. Every other combination
     * shows results. The vote button starts disabled in every state, and only a check in the
     * selectable state arms it.
     */
    public void bindVote(Vote vote, VoteAdapter voteAdapter, MAsyncTask.OnTaskListener taskListener) {
        this.taskListener = taskListener;
        this.vote = vote;
        // The view can be bound again to another vote, so the press effect and item handler left
        // by an earlier binding are removed first.
        findViewById(R.id.btn_vote).setOnTouchListener(null);
        listView.setOnItemClickListener(null);
        List<VoteOption> optionlist = vote.getOptionlist();
        boolean isShowStat=false;
        if (vote.getIsover() == 0 && "0".equals(vote.getIsjoined())) {
            isShowStat = false;
        } else if (vote.getIsover() == 2) {
            isShowStat = false;
        } else {
            isShowStat = true;
        }
        if(!isShowStat){
            boolean isCheckListener=false;
            if(vote.getIsover() == 2){
                isCheckListener = false;
                findViewById(R.id.btn_vote).setOnClickListener(null);
                findViewById(R.id.btn_vote).setBackgroundResource(R.drawable.vote_button_disable_bg);
                voteLabel.setText(getContext().getString(R.string.app_vote));
            }else {
                isCheckListener = true;
                listView.setOnItemClickListener(this);
                findViewById(R.id.btn_vote).setOnClickListener(null);
                findViewById(R.id.btn_vote).setBackgroundResource(R.drawable.vote_button_disable_bg);
                voteLabel.setText(R.string.app_vote);
            }
            // is_checkbox is parsed as the cap on checked options, and Integer.valueOf throws
            // NumberFormatException for a non-numeric string. Creating a new adapter on each bind
            // drops any checks made earlier.
            adapter = new OptionSelectAdapter(context, R.layout.app_vote_option_items, Integer.valueOf(vote.getIs_checkbox()),isCheckListener);
            listView.setAdapter(adapter);
            if (optionlist != null && optionlist.size() > 0) {
                adapter.setData(optionlist);
            }
        } else {
            // Results state: vote_total is parsed here and used as the divisor for every option's
            // percentage.
            VoteStatAdapter statAdapter = new VoteStatAdapter(context,R.layout.app_vote_stat_items,
                    Integer.valueOf(vote.getVote_total()));
            listView.setAdapter(statAdapter);
            if(optionlist != null && optionlist.size() > 0) {
                statAdapter.setData(optionlist);
            }
            findViewById(R.id.btn_vote).setOnClickListener(null);
            findViewById(R.id.btn_vote).setBackgroundResource(R.drawable.vote_button_disable_bg);
            // The label tells a voter apart from someone who only sees the results because the
            // vote has ended.
            if("1".equals(vote.getIsjoined())){
                voteLabel.setText(R.string.feed_voted);
            }else{
                voteLabel.setText(R.string.feed_vote_end);
            }
        }
    }

    /**
     * Checked state lives in checkedMap keyed by list position, not by option id, and a missing
     * key counts as unchecked. The adapter itself is the click listener for every row's check
     * icon, and each icon carries its row position as its tag.
     */
    class OptionSelectAdapter extends CommonAdapter  implements View.OnClickListener{
        private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
        private int maxChoice;
        public boolean clickable = true;
        private DisplayImageOptions imageOptions;

        @Override
        public void convert(ViewHolder viewHolder, Object item, int position) {
            bindOption(viewHolder,(VoteOption) item,position);
        }

        public OptionSelectAdapter(Context context, int layoutId,
                                   int maxChoice, boolean clickable) {
            super(context, layoutId);
            this.imageOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
            this.maxChoice = maxChoice;
            this.clickable = clickable;
        }

        /**
         * A cap of 0 is rewritten to 1, so 0 and 1 both mean single choice. Single choice selects
         * the first icon set below, and any larger cap selects the second set.
         */
        public int getMaxChoice(){
            if(maxChoice==0) {
                maxChoice = 1;
            }
            return maxChoice;
        }

        public void bindOption(final ViewHolder holder, final  VoteOption option, final  int position) {
            holder.setText(R.id.option_name,option.getOption_value());
            ImageView ivChecked = (ImageView)holder.getView(R.id.option_check);
            // The tag is how onClick learns which row was tapped. It is rewritten on every bind
            // because row views are reused.
            ivChecked.setTag(position);
            if(clickable) {
                ivChecked.setOnClickListener(this);
            } else {
                ivChecked.setOnClickListener(null);
            }
            // Unboxing happens only after the null check, so a row that was never tapped draws as
            // unchecked.
            if(getCheckedMap() != null && getCheckedMap().get(position) != null && getCheckedMap().get(position)) {
                if(getMaxChoice() == 1) {
                    holder.setImageResource(R.id.option_check, R.drawable.vote_option_selected);
                } else {
                    holder.setImageResource(R.id.option_check, R.drawable.vote_option_selected2);
                }
            } else {
                if(getMaxChoice() == 1) {
                    holder.setImageResource(R.id.option_check, R.drawable.vote_option_normal);
                } else {
                    holder.setImageResource(R.id.option_check, R.drawable.vote_option_normal2);
                }
            }
            // Tapping an option's picture opens the image browser over the large file paths of all
            // options, starting at this row's position. The indexes line up because the path list
            // is built in option-list order.
            if(!TextUtils.isEmpty(option.getImage())) {
                holder.setImageByUrl(R.id.vote_img, option.getImage(),imageOptions);
                holder.setVisibility(R.id.vote_img,View.VISIBLE);
                holder.getView(R.id.vote_img).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<VoteOption> voteOptions= vote.getOptionlist();
                        List<String> dataList = new ArrayList<String>();
                        for(int i=0;i<voteOptions.size();i++){
                            dataList.add(voteOptions.get(i).getBigfilepath());
                        }
                        Intent intent = new Intent(getContext(),ImageBrowserActivity.class);
                        intent.putStringArrayListExtra("key_all_model_files_info", (ArrayList<String>)dataList);
                        intent.putExtra("image_browser_model", 273);
                        intent.putExtra("key_current_display_index", position);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                holder.getView(R.id.vote_img).setVisibility(View.GONE);
            }
        }

        public HashMap<Integer, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * Counts only true entries. Unchecking stores false instead of removing the key, so the
         * map's size is not the checked count.
         */
        public int countChecked(){
            int total = 0;
            for (Map.Entry<Integer, Boolean> entry : getCheckedMap().entrySet()) {
                if(entry.getKey()!=null) {
                    boolean checked = entry.getValue();
                    if (checked) {
                        total++;
                    }
                }
            }
            return total;
        }
        public void clearChecked() {
            checkedMap.clear();
        }

        @Override
        public void onClick(View v) {
             // Single choice: tapping an unchecked row clears the map and checks only that row.
             // Tapping the checked row changes nothing, so one option stays checked once it has
             // been chosen.
             int position = (Integer) v.getTag();
              int maxCheckedCount=adapter.getMaxChoice();
              if (maxCheckedCount == 1) {
                  if(adapter.getCheckedMap().get(position)==null || !adapter.getCheckedMap().get(position)){
                      adapter.clearChecked();
                      adapter.getCheckedMap().put(position, true);
                  }
              }
              else {
                   if (adapter != null) {
                       // Multiple choice with a cap of 3: with two checked, a tap toggles the row.
                       // With three checked, a tap on a checked row unchecks it, while a tap on an
                       // unchecked row shows the cap in a toast and changes nothing.
                       if (adapter.countChecked() < maxCheckedCount) {
                           if(adapter.getCheckedMap().get(position)!=null && adapter.getCheckedMap().get(position)){
                               adapter.getCheckedMap().put(position, false);
                           }else{
                               adapter.getCheckedMap().put(position, true);
                           }
                       } else {
                           if(adapter.getCheckedMap().get(position)!=null && adapter.getCheckedMap().get(position)){
                               adapter.getCheckedMap().put(position, false);
                           }else{
                               ToastUtil.showToast(context, String.format(getContext().getString(R.string.feed_vote_max_checked), maxCheckedCount + ""));
                           }
                       }
                   }
              }
              // The id string is built only to test whether anything is checked. A non-empty
              // string arms the button with voteClickListener and the press effect, and an empty
              // one disarms it again.
              String optIds = "";
              for (Map.Entry<Integer, Boolean> entry : adapter.getCheckedMap().entrySet()) {
                         if(entry.getKey() != null){
                             if(entry.getValue() ){
                                 VoteOption voteOption=(VoteOption)adapter.getItem(entry.getKey());
                                 optIds += voteOption.getId() + ",";
                         }
                    }
             }
             if (optIds != null && optIds.length() > 0) {
                  findViewById(R.id.btn_vote).setOnClickListener(voteClickListener);
                  findViewById(R.id.btn_vote).setBackgroundResource(R.drawable.vote_button_bg);
                  findViewById(R.id.btn_vote).setOnTouchListener(new EffectListener());
             } else {
                  findViewById(R.id.btn_vote).setOnClickListener(null);
                  findViewById(R.id.btn_vote).setBackgroundResource(R.drawable.vote_button_disable_bg);
                  findViewById(R.id.btn_vote).setOnTouchListener(null);
             }
             // Redraws every row so each icon reflects the updated map, including rows cleared by
             // a single-choice switch.
             adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows each option's vote count and its share of totalVotes as a filled bar beside an empty
     * bar in the same row.
     */
    class VoteStatAdapter extends CommonAdapter {
        private int totalVotes;
        private DisplayImageOptions imageOptions;

        @Override
        public void convert(ViewHolder viewHolder, Object item, int position) {
              bindStat(viewHolder, (VoteOption) item,position);
        }
        public VoteStatAdapter(Context context, int layoutId, int totalVotes) {
            super(context, layoutId);
            this.imageOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
            this.totalVotes = totalVotes;
        }

        public void bindStat(final ViewHolder holder, final  VoteOption option,final int position){
             holder.setText(R.id.option_name, option.getOption_value());
             View statView = holder.getView(R.id.seekBar1);
             View noneView = holder.getView(R.id.seekBar_none);

             // 随机颜色
             int colorId = context.getResources().getIdentifier("vote_static_bg" + (new Random().nextInt(5) + 1), "color", context.getPackageName());
             // The colour is looked up by name, from vote_static_bg1 to vote_static_bg5, with a
             // new random pick on every bind. A row's colour can therefore change whenever it is
             // redrawn.
             statView.setBackgroundColor(getResources().getColor(colorId));

             // The filled bar and the empty bar split a total weight of 100. Example: option_num 3
             // and totalVotes 12 give 3 * 100 / 12 = 25.0, so the weights are 25 and 75 and the
             // text reads 25%. The pattern ######0 prints no decimals, so 33.33 shows as 33%.
             if (totalVotes != 0) {
                 float weight = (Float.valueOf(option.getOption_num()) * 100 / totalVotes);
                 statView.setLayoutParams(new LinearLayout.LayoutParams(0,
                     LayoutParams.MATCH_PARENT, weight));
                 noneView.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, (100 - weight)));
                  DecimalFormat df = new DecimalFormat("######0");
                  holder.setText(R.id.option_stat,option.getOption_num() + getContext().getString(R.string.feed_vote_note));
                  holder.setText(R.id.option_parent, df.format(weight) + "%");

             } else {
                 // With no votes at all the division is skipped, the filled bar gets weight 0, and
                 // the share reads 0%, while the raw count is still shown.
                 statView.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 0));
                 noneView.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 100));
                  holder.setText(R.id.option_stat,option.getOption_num() + getContext().getString(R.string.feed_vote_note));
                 holder.setText(R.id.option_parent,"0%");
             }
            if(!TextUtils.isEmpty(option.getImage())) {
                holder.setImageByUrl(R.id.vote_img, option.getImage(),imageOptions);
                holder.setVisibility(R.id.vote_img,View.VISIBLE);
                holder.getView(R.id.vote_img).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<VoteOption> voteOptions= vote.getOptionlist();
                       List<String> dataList = new ArrayList<String>();
                        for(int i=0;i<voteOptions.size();i++){
                            dataList.add(voteOptions.get(i).getBigfilepath());
                        }
                        Intent intent = new Intent(getContext(),ImageBrowserActivity.class);
                        intent.putStringArrayListExtra("key_all_model_files_info", (ArrayList<String>)dataList);
                        intent.putExtra("image_browser_model", 273);
                        intent.putExtra("key_current_display_index", position);
                        getContext().startActivity(intent);
                    }
                });
            }else {
                holder.getView(R.id.vote_img).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the selected ids from the same map the icons use and posts vote_id, access_token
     * and the ids to the vote interface. The ids are joined with commas and the trailing comma is
     * cut, so ids 5 and 9 give 5,9. They come out in HashMap iteration order, not list order.
     */
    private AntiFastClickListener voteClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vote:
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("vote_id", String.valueOf(vote.getId())));
                Map<Integer,Boolean> checkMap=adapter.getCheckedMap();
                String options="";
                for (Map.Entry<Integer,Boolean> entry:checkMap.entrySet()){
                    if(entry.getKey()!=null){
                        if(entry.getValue()){
                            VoteOption voteOption=(VoteOption)adapter.getItem(entry.getKey());
                            options+=voteOption.getId()+",";
                        }
                    }
                }
                // Only reached once a check has armed the button. The empty case still shows a
                // toast asking the user to choose, and nothing is posted.
                if(options!=null && options.length()>0) {
                    params.add(new BasicNameValuePair("access_token", UserInfoManager.getInstance().getAccessToken()));
                    String optionIds = options.substring(0, options.length() - 1);
                    params.add(new BasicNameValuePair("options", optionIds));
                    MAsyncTask.postInvokeApi(ESNConstants.InvokeRequestCategory.VOTE,
                            ESNConstants.RequestInterface.INVOKE_VOTE_VOTE,
                            taskListener,
                            params.toArray(new NameValuePair[0]));
                }else{
                    ToastUtil.showToast(context,getContext().getString(R.string.feed_please_checked));
                }
            default:
            break;
            }
        }
    };


    /**
     * Registered only in the selectable state. Tapping a row whose option has an image link opens
     * that link in WebBrowserActivity; rows without a link do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         if(parent.getAdapter().getItemId(position)>=0){
             VoteOption voteOption = (VoteOption)parent.getAdapter().getItem(position);
             if(!TextUtils.isEmpty(voteOption.getImage_link())){
                 Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                 intent.putExtra("url", voteOption.getImage_link());
                 getContext().startActivity(intent);
             }
         }
    }
}
