/*
 * Shows one car order and its comments. init reads the order id from the intent; request results
 * arrive in onPostExecute keyed by request type, are parsed by Gson into a Jmodel and are applied
 * only when error_code is 0. Order info fills the name and seats text, and a comment list replaces
 * the data of CommentAdapter.
 */
package com.selrivo.youpu.app.bookcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BookCarOrderInfo;
import com.galnovex.chaoke.base.esn.vo.BookCarReply;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.reflect.Type;
import java.util.List;

public class BookCarOrderDetailActivity extends MFragmentActivity2 {

    private TextView nameView;
    private TextView seatsView;

    private CommentAdapter commentAdapter = new CommentAdapter();
    private int orderId;
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_right_tv:
                    Intent intent = new Intent(BookCarOrderDetailActivity.this, BookCarComplaintActivity.class);
                    startActivity(intent);
                    break;
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    BookCarOrderDetailActivity.this.onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_book_car_order_detail);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        Intent intent = getIntent();
        // -1 is the default when no id extra is present, and init returns early in that case.
        orderId = intent.getIntExtra("id", -1);
        if (orderId == -1)
            return;
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage result, ESNConstants.RequestInterface key, String value) {
        super.onPostExecute(result, key, value);
        // The key tells which request produced value; keys not listed are left to the super call
        // above.
        switch (key) {
            case INVOKE_BOOK_CAR_GET_ORDER_INFO:
                // The anonymous TypeToken captures List<BookCarOrderInfo> so Gson builds typed
                // elements.
                Type orderType = new TypeToken<List<BookCarOrderInfo>>() {
                }.getType();
                Jmodel<List<BookCarOrderInfo>> orderJM = GsonUtils.getJmodel(value, orderType);
                if (orderJM.getError_code().equals("0")) {
                    List<BookCarOrderInfo> orders = orderJM.getData();
                    // Only the first order is shown, so the list is expected to hold at least one.
                    BookCarOrderInfo order = orders.get(0);
                    nameView.setText(order.getName());
                    // seatsView repeats the name before the seat count, as in Sedan  5座.
                    seatsView.setText(order.getName() + "  " + order.getSites() + "座");
                }
                break;
            case INVOKE_BOOK_CAR_GET_ORDER_COMMENT_LIST:
                Type  commentType= new TypeToken<List<BookCarReply>>() {}.getType();
                Jmodel<List<BookCarReply>> commentJM = GsonUtils.getJmodel(value, commentType);
                if (commentJM.getError_code().equals("0")){
                    List<BookCarReply> data = commentJM.getData();
                    // A successful list replaces the adapter's data; a non-zero error_code leaves
                    // the earlier comments.
                    commentAdapter.setData(data);
                }
                break;
        }
    }

    /**
     * Each row is cast to BookCarReply and bound by bindComment.
     */
    class CommentAdapter extends CommonAdapter {
        @Override
        public void convert(ViewHolder viewHolder, Object bean, int position) {
            bindComment(viewHolder, (BookCarReply) bean, position);
        }

        public void bindComment(ViewHolder holder, BookCarReply complaint, int position) {
            // The name column is a fixed string; only the reply content and time come from the
            // BookCarReply.
            holder.setText(R.id.name, "张三");
            holder.setText(R.id.reply, complaint.getContent());
            holder.setText(R.id.time, complaint.getAddTime());
        }

        protected CommentAdapter() {
            super(null, 0);
        }
    }
}
