/*
 * Shows the user's talk coupons in a pull-to-refresh list, fetched ten at a time from the TALK
 * API. loadCoupons sends a page request and the response comes back through onPostExecute, which
 * either replaces the adapter's list or appends to it; pull-down, pull-up and every PushEvent from
 * EventBus all route into loadCoupons. The "no coupon" view starts visible and is hidden either by
 * a positive coupon_num extra or by any non-empty response. CouponAdapter binds each coupon and
 * sizes the right-hand block of each row to fit its remaining-time text. Registration with
 * EventBus happens in init and is undone in onDestroy.
 */
package com.selrivo.youpu.app.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PushEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TalkCoupon;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkCouponActivity extends MFragmentActivity2 implements
        PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private CouponAdapter adapter;
    private View noCouponView;

    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_talk_coupon);
        // The count from the caller only decides whether the empty view is hidden up front; a
        // missing extra reads as 0 and leaves it visible until data arrives.
        final int couponNum = getIntent().getIntExtra("coupon_num", 0);
        // nav_bar and the activate button share one listener, which picks the action from the
        // clicked view's id.
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.btn_activate).setOnClickListener(clickListener);
        listView = (PullToRefreshListView) findViewById(R.id.list);

        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        noCouponView = findViewById(R.id.lt_coupon_no);
        //还有优惠券      
        if (couponNum > 0) {
            noCouponView.setVisibility(View.GONE);
        }
        // The first load starts at offset 0, so its response replaces the adapter's data.
        loadCoupons(0);
        // Registration lets onEventMainThread reload the list on a PushEvent; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a page request from an item offset with a fixed page size of 10, and hands the offset
     * to the TaskMessage so the response can be told apart from a later page.
     */
    private void loadCoupons(int startIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // Page is the offset divided by 10, rounded up, plus one: offset 0 gives 1, offset 10
        // gives 2, and offset 15 gives ceil(1.5) + 1 = 3.
        params.put("page", String.valueOf(Math.ceil(startIndex / 10f) + 1));
        params.put("count", String.valueOf(10));

        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(startIndex, null),
                ESNConstants.InvokeRequestCategory.TALK,
                ESNConstants.RequestInterface.INVOKE_TALK_GET_QUAN_BY_MID, params, this);
    }

    @Override public void onPostExecute(MAsyncTask.TaskMessage result,
            ESNConstants.RequestInterface requestInterface, String response) {
        super.onPostExecute(result, requestInterface, response);
        // The pull indicator is cleared before the error check, so it stops even when the request
        // fails and the method returns early.
        listView.onRefreshComplete();

        // The TypeToken tells GsonUtils to decode the data field as a list of TalkCoupon.
        Jmodel jmodel = GsonUtils.getJmodel(response,
                new TypeToken<List<TalkCoupon>>() {
                }.getType());

        //获取数据失败  
        if (!jmodel.getError_code().equals("0")) {
            // On a non-zero error code nothing else changes: the list and the empty view keep
            // their current state.
            return;
        }
        List<TalkCoupon> coupons = (List<TalkCoupon>) jmodel.getData();
        // The empty view is only ever hidden here; an empty or null page never makes it visible
        // again.
        if (coupons != null && coupons.size() > 0) {
            noCouponView.setVisibility(View.GONE);
        }
        // A what of 0 replaces the adapter's contents, as for a load from offset 0; any other
        // value appends the new page.
        if (result.what == 0) {
            adapter.setData(coupons);
        } else {
            adapter.addData(coupons);
        }
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads from the first item, dropping whatever later pages were loaded.
        loadCoupons(0);
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up uses the number of rows already shown as the offset, so with 20 rows the request
        // asks for ceil(20 / 10) + 1 = page 3.
        loadCoupons(adapter.getCount());
    }

    /**
     * Routes clicks by view id: the two left nav ids go back, the right nav button opens
     * TalkCouponTermActivity and the activate button opens TalkRechargeActivity; any other id does
     * nothing.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_bt:
                    Intent termIntent = new Intent(TalkCouponActivity.this,
                            TalkCouponTermActivity.class);
                    startActivity(termIntent);
                    break;
                case R.id.btn_activate:
                    Intent rechargeIntent = new Intent(TalkCouponActivity.this,
                            TalkRechargeActivity.class);
                    startActivity(rechargeIntent);
                    break;
            }
        }
    };

    /**
     * Row adapter for coupons. The two cached widths belong to views whose size does not depend on
     * the coupon, so they are measured once per adapter and reused; a value of 0 or less means not
     * measured yet.
     */
    class CouponAdapter extends CommonAdapter<TalkCoupon> {
        private int cachedFrontWidth;
        private int cachedIconWidth;

        @Override public void convert(ViewHolder holder, TalkCoupon coupon,
                int position) {
            // convert is the CommonAdapter hook; all binding lives in bindCoupon.
            bindCoupon(holder, coupon, position);
        }

        public CouponAdapter(Context context) {
            super(context, R.layout.list_item_app_talk_coupon);
        }

        public void bindCoupon(ViewHolder holder, TalkCoupon coupon, int index) {
            holder.setText(R.id.title, coupon.getType());
            holder.setText(R.id.validity_time, coupon.getEndTime());
            // The unit is appended to the total_time_format resource before formatting, and the
            // total time is then substituted as the single argument.
            holder.setText(R.id.time,
                    String.format(TalkCouponActivity.this.context.getString(R.string.total_time_format)
                            + coupon.getUnit(), coupon.getTotalTime()));
            holder.setText(R.id.tv_leave_time_unit, coupon.getUnit());

            // Remaining time is total minus used, both parsed as ints: total "60" and used "15"
            // give "45". Integer.parseInt throws NumberFormatException if either is not a plain
            // integer.
            String leaveTime = String.valueOf(Integer.parseInt(coupon
                    .getTotalTime())
                    - Integer.parseInt(coupon.getUsedTime()));
            // Statuses 1 and 2 both grey the number with the invalid colour and differ only in the
            // status label; any other status uses the normal number colour and clears the label,
            // so a recycled row does not keep an old one.
            switch (coupon.getStatus()) {
                case 1:
                    holder.setTextWithColor(
                            R.id.tv_leave_time,
                            leaveTime,
                            Util.getMColor(getResources(),
                                    R.color.app_talk_coupon_invalid));
                    holder.setText(R.id.tv_status,
                            getString(R.string.talk_expired));
                    break;
                case 2:
                    holder.setTextWithColor(
                            R.id.tv_leave_time,
                            leaveTime,
                            Util.getMColor(getResources(),
                                    R.color.app_talk_coupon_invalid));
                    holder.setText(R.id.tv_status,
                            getString(R.string.talk_invlid));
                    break;
                default:
                    holder.setTextWithColor(R.id.tv_leave_time, leaveTime, Util
                            .getMColor(getResources(), R.color.app_talk_num));
                    holder.setText(R.id.tv_status, "");
                    break;
            }
            //动态调整右侧Layout的宽度  
            adjustRightWidth(holder, leaveTime);
        }

        /**
         * Sets rl_right's width to fit the prefix label, the remaining-time text and the unit side
         * by side, but never narrower than the status icon.
         */
        private void adjustRightWidth(ViewHolder holder, String leaveTime) {
            float maxWidth = 0;
            float leaveTimeWidth = 0;
            int frontWidth = cachedFrontWidth;
            int iconWidth = cachedIconWidth;
            //无法拿到，没有被绘制  
            if (frontWidth <= 0) {
                View front = holder.getView(R.id.tv_leave_time_front);
                // measure(0, 0) passes an UNSPECIFIED spec, so the view reports its natural size
                // even before it has been laid out.
                front.measure(0, 0);
                frontWidth = front.getMeasuredWidth();
                cachedFrontWidth = frontWidth;
            }
            // The unit text varies per coupon, so its width is measured on every bind.
            View unit = holder.getView(R.id.tv_leave_time_unit);
            unit.measure(0, 0);
            int unitWidth = unit.getMeasuredWidth();
            // Same one-time measurement as the prefix label; a view that measures 0 is measured
            // again on each bind.
            if (iconWidth <= 0) {
                View icon = holder.getView(R.id.iv_status);
                icon.measure(0, 0);
                iconWidth = icon.getMeasuredWidth();
                cachedIconWidth = iconWidth;
            }
            TextView tv = (TextView) holder.getView(R.id.tv_leave_time);
            // The number is measured with the TextView's own Paint, so its font size and typeface
            // match what will be drawn.
            leaveTimeWidth = tv.getPaint().measureText(leaveTime);
            // Example: text 30px, prefix 40px and unit 20px give 90; an icon of 60px leaves 90, an
            // icon of 100px raises it to 100. The cast to int drops any fraction.
            maxWidth = leaveTimeWidth + frontWidth + unitWidth;
            maxWidth = Math.max(maxWidth, iconWidth);

            View rl = holder.getView(R.id.rl_right);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            lp.width = (int) maxWidth;
            // Setting the params back is what makes the layout pick up the changed width.
            rl.setLayoutParams(lp);
        }
    }

    //更新优惠券  
    public void onEventMainThread(PushEvent event) {
        // Any PushEvent reloads from offset 0 and replaces the list; EventBus calls
        // onEventMainThread methods on the main thread, so the views can be touched here.
        loadCoupons(0);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to, and keeping a reference to, a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
