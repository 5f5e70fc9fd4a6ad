/*
 * Shows the user's sign statistics and a paged sign ranking. init sets every counter to zero,
 * loads the user's avatar and sends two requests: one for the stats and one for the first 35 rank
 * rows. Both replies come back through onPostExecute. A pull-up asks for the next page using
 * lastKey, which the adapter sets from the key of each row it binds, and whether lastKey is empty
 * decides if a rank reply replaces the list or extends it. The stats reply also supplies shareKey,
 * and sharing does nothing until it arrives.
 */
package com.selrivo.youpu.app.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.SignInfo;
import com.selrivo.youpu.vo.Signer;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：签到排名界面
 *
 */
public class SignRankActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView> {


    private PullToRefreshListView listView;
    private TextView totalSignersText;
    private TextView todayScoreText;
    private TextView signDaysText;
    private TextView totalScoreText;
    private TextView dateText;
    /**
     * Binds Signer rows; the row at position 0 is drawn as the user's own rank.
     */
    private RankAdapter rankAdapter;
    /**
     * Empty until the adapter binds a row; while it is empty the request sends an empty key and
     * the next rank reply replaces the list.
     */
    private String lastKey = "";
    /**
     * Share key taken from the stats reply; it stays null until that reply arrives.
     */
    private String shareKey;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_sign_rank);
        this.listView = findViewById(R.id.xlv_rank);
        listView.setOnRefreshListener(this);

        this.rankAdapter = new RankAdapter(this, R.layout.app_sign_item_rank);
        listView.setAdapter(rankAdapter);
        ImageView imageView = findViewById(R.id.image_view);
        findViewById(R.id.share_to_friends).setOnClickListener(clickListener);
        totalSignersText = findViewById(R.id.tv_total_signers);
        todayScoreText = findViewById(R.id.tv_today_score);
        signDaysText = findViewById(R.id.tv_sign_days);
        totalScoreText = findViewById(R.id.tv_total_score);
        dateText = findViewById(R.id.date);
        // The counters show zero until the stats reply replaces them.
        totalSignersText.setText(String.format(getString(R.string.sign_stat), String.valueOf(0)));
        signDaysText.setText(String.format(getString(R.string.sign_days), String.valueOf(0)));
        todayScoreText.setText(String.format(getString(R.string.sign_score), String.valueOf(0)));
        totalScoreText.setText(String.format(getString(R.string.sign_total_score), String.valueOf(0)));
        LoadImageUtils.getInstance().loadAvatar(UserInfoManager.getInstance().getUserName(),
                UserInfoManager.getInstance().getAvatar(),
                imageView);

        loadSignInfo();
        loadRank();

    }
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;

                case R.id.share_to_friends:
                    shareRank();
                default:
                    break;
            }

        }
    };

    private void shareRank() {
        // Sharing waits for the stats reply to set shareKey, which is then appended to the share
        // page URL as its key parameter.
        if (TextUtils.isEmpty(shareKey)) {
            return;
        }
        SocialShareUtil.openShare(this,
                1,
                UserInfoManager.getInstance().getUserInfo().getName() + getString(R.string.sign_share_title),
                getString(R.string.sign_share_content),
                ESNConstants.SIGN_SHARE_HTML + "?key=" + shareKey,
                null);

    }


    /**
     * A pull-down starts no request.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Each pull-up requests the next 35 rows after lastKey.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRank();

    }

    private void loadSignInfo() {
        Map<String, String> parameters = new HashMap<>();
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SIGN,
                ESNConstants.RequestInterface.INVOKE_SIGN_GET_SIGN_INFO,
                parameters,
                this);
    }

    private void loadRank() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("count", String.valueOf(35));
        // The key of the last row shown, so a pull-up asks for the rows after it.
        parameters.put("key", lastKey);

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SIGN,
                ESNConstants.RequestInterface.INVOKE_SIGN_GET_RANK,
                parameters,
                this);
    }

    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage taskMessage, final ESNConstants.RequestInterface requestType, final String result) {
        // The refresh indicator is stopped first, so it also ends on error codes and exceptions.
        if (listView != null) {
            listView.onRefreshComplete();
        }
        try {
            switch (requestType) {
                case INVOKE_SIGN_GET_RANK: {
                    Jmodel<List<Signer>> rankModel = GsonUtils.getJmodel(result, new TypeToken<List<Signer>>() {
                    }.getType());
                    if ("0".equals(rankModel.getError_code())) {
                        List<Signer> signerList = rankModel.getData();
                        // An empty lastKey means this is the first page, so its rows replace the
                        // adapter data; otherwise they are appended.
                        if (TextUtils.isEmpty(lastKey)) {
                            rankAdapter.setData(signerList);
                        } else {
                            rankAdapter.addData(signerList);
                        }

                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, rankModel);
                    }
                    break;
                }
                case INVOKE_SIGN_GET_SIGN_INFO: {
                    Jmodel<SignInfo> signInfoJmodel = GsonUtils.getJmodel(result, SignInfo.class);
                    if ("0".equals(signInfoJmodel.getError_code())) {
                        SignInfo signInfo = signInfoJmodel.getData();
                        totalSignersText.setText(String.format(getString(R.string.sign_stat), signInfo.getTotal_signers()));
                        signDaysText.setText(String.format(getString(R.string.sign_days), signInfo.getSign_days()));
                        todayScoreText.setText(String.format(getString(R.string.sign_score), signInfo.getToday_score()));
                        totalScoreText.setText(String.format(getString(R.string.sign_total_score), signInfo.getTotal_score()));
                        // The secret from the stats reply becomes the share key used by shareRank.
                        shareKey = signInfo.getSecret();
                        Calendar calendar = Calendar.getInstance();
                        String timeString = signInfo.getCurrent_time();
                        if (!TextUtils.isEmpty(timeString)) {
                            // current_time is in seconds, so it is multiplied by 1000 to get
                            // milliseconds; a non-numeric value throws and ends in the error
                            // toast.
                            calendar.setTimeInMillis(Long.parseLong(timeString) * 1000);
                            // Calendar months start at 0, hence the +1: a time in March gives
                            // MONTH 2 and a text such as 3月15日.
                            String dateStr = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                            dateText.setText(dateStr);

                        }


                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, signInfoJmodel);
                    }

                    break;
                }
                default:
                    break;

            }
        } catch (Exception e) {
            // Any parse failure or missing data in either reply ends here with one generic toast.
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    private class RankAdapter extends CommonAdapter {

        public RankAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            // The row is read from the adapter's data by position rather than from item.
            Signer sign = (Signer) getData().get(position);
            holder.setImageByUrl(R.id.avatar, BitmapUtils.getMiddleImg(sign.getAvatar()));
            LoadImageUtils.getInstance().loadAvatar(sign.getName(), BitmapUtils.getMiddleImg(sign.getAvatar()), (ImageView) holder.getView(R.id.avatar));

            holder.setText(R.id.user_name, sign.getName());
            // rank must be a decimal integer string for parseInt.
            int rank = Integer.parseInt(sign.getRank());
            // Position 0 shows only tv_my_rank, with iv_rank set invisible so it keeps its space.
            // Other rows show the cup image for ranks 1 to 3 and the rank number otherwise.
            // Example: a row at position 4 with rank 2 shows icon_cup2, and one with rank 12 shows
            // the text 12.
            holder.setVisibility(R.id.iv_rank, (position != 0 && (rank == 1 || rank == 2 || rank == 3)) ? View.VISIBLE : position == 0 ? View.INVISIBLE : View.GONE);
            holder.setVisibility(R.id.tv_rank, (position != 0 && rank != 1 && rank != 2 && rank != 3) ? View.VISIBLE : View.GONE);
            holder.setVisibility(R.id.tv_my_rank, position == 0 ? View.VISIBLE : View.GONE);
            holder.setText(R.id.tv_my_rank, String.format(getString(R.string.sign_rank_str), sign.getRank()));
            holder.setText(R.id.tv_rank, sign.getRank());

            // Ranks other than 1 and 2 get icon_cup3, but it is seen only for rank 3, because the
            // image is gone for other ranks and invisible at position 0.
            holder.setImageResource(R.id.iv_rank, rank == 1 ? R.drawable.icon_cup1 : (rank == 2 ? R.drawable.icon_cup2 : R.drawable.icon_cup3));
            // Binding updates lastKey, so after rows are drawn it holds the key of the most
            // recently bound row, and the next pull-up sends that key.
            lastKey = sign.getKey();

        }
    }
}
