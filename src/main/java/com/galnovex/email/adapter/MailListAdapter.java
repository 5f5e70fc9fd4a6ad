/*
 * Shows an email list whose rows hold sender, subject, a summary line, a relative date, unread and
 * attachment markers and an optional check box. For each row getView first looks for a stored
 * summary in the MailDBHelper table. When none is found, loadContent fetches the message by id on
 * the shared pool, writes its summary and body back to the table, and posts the summary to the row
 * on the UI thread, caching it by position in summares. Check flags live in selectedItems, keyed
 * by row position and reset by setData. setIsSelected reports the checked count to an optional
 * listener.
 */
package com.galnovex.email.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.bean.Email;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailReceiver;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 邮件列表adapter
 */
public class MailListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Email> dataList;
    private List<EmailTable> emailTables;
    private Context mContext;
    //用来控制CheckBox的选中状况
    private SparseArray<Boolean> selectedItems;
    private boolean isCheckBoxShow = false;
    /**
     * Summary text cached by row position. setData clears it, since the same positions then point
     * at other messages.
     */
    private SparseArray<String> summares;
    private EmailSharedPreferences sharedPreferences;
    private boolean isPop3;
    //创建一个线程池，以CPU核心数来定
    // All adapters share one pool rather than each creating its own.
    private static final Executor SHARED_POOL = Executors.newFixedThreadPool(EmailTools.getCPUCount());

    /**
     * Clears the static MailApp.messages each time an adapter is built. The context must be an
     * Activity, because loadContent casts it to post results to the UI thread.
     */
    public MailListAdapter(Context context) {
        MailApp.messages = null;
        mLayoutInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
        emailTables = new ArrayList<>();
        mContext = context;
        selectedItems = new SparseArray<>();
        summares = new SparseArray<>();
        sharedPreferences = EmailSharedPreferences.getSharedPrefs(context);
        isPop3 = sharedPreferences.getEmailType() == 1;
    }

    /**
     * Gives each position from 0 to size-1 a false entry, which getView and getCheckedData rely on
     * when they unbox flags.
     */
    private void initCheckBox(int size) {
        selectedItems.clear();
        for (int i = 0; i < size; i++) {
            selectedItems.put(i, false);
        }
    }

    public void setData(ArrayList<Email> data) {
        summares.clear();
        this.dataList.clear();
        this.dataList.addAll(data);
        initCheckBox(data.size());
        notifyDataSetChanged();
    }

    public ArrayList<Email> getData() {
        return dataList;
    }

    public SparseArray<Boolean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Treats keys 0 to size-1 of selectedItems as row positions, so the map must cover the rows of
     * dataList in order. For example, flags false, true, true return the second and third emails.
     */
    public List<Email> getCheckedData() {
        List<Email> checkedDatas = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i)) {
                checkedDatas.add(dataList.get(i));
            }
        }
        return checkedDatas;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.mail_item_t, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        TextView tvSubject = viewHolder.getView(R.id.tv_subject);
        TextView tvAddress = viewHolder.getView(R.id.tv_addfresser);
        TextView tvContent = viewHolder.getView(R.id.tv_content);
        TextView tvDate = viewHolder.getView(R.id.tv_date);
        ImageView ivIsRead = viewHolder.getView(R.id.iv_isRead);
        ImageView ivAttachment = viewHolder.getView(R.id.iv_icon_attachment);
        CheckBox cbSelected = viewHolder.getView(R.id.cb_selected);
        Email email = dataList.get(position);

        //发件人
        String nickName = email.getNickName();
        nickName = StringUtils.isNullOrEmpty(nickName) ? "无发件人" : nickName;
        viewHolder.setText(tvAddress, nickName);

        //邮件标题
        String subject = email.getSubject();

        subject = StringUtils.isNullOrEmpty(subject) ? mContext.getString(R.string.mail_no_subject) : subject;
        viewHolder.setText(tvSubject, subject);
        //邮件内容加载
        tvContent.setTag(position);
        // The text view was tagged with its position just above so that an async load can check
        // the view still shows this row. The table lookup runs on each bind, so a row that scrolls
        // back in picks up a summary saved by an earlier background load.
        EmailTable emailById = MailDBHelper.getInstance().getEmailById(email.getMessageID());
        emailTables.add(emailById);
        if (emailById == null || StringUtils.isNullOrEmpty(emailById.getSummary())) {
            viewHolder.loadContent(position, email, tvContent);
        } else {
            String summary = emailById.getSummary();
            // A leading "MessageTitle" marker is removed here, as it is on the network and cache
            // paths.
            if (summary.startsWith("MessageTitle")) {
                summary = summary.replaceFirst("MessageTitle", "");
            }
            viewHolder.setText(tvContent, summary);
        }

        viewHolder.setText(tvDate, getDate(email.getSentdata()));
        //是否已读
        viewHolder.setImageIsShow(ivIsRead, !email.isReaded());
        //是否显示附件
        viewHolder.setImageIsShow(ivAttachment, email.isAttachment());

        //是否显示多选框
        if (isCheckBoxShow) {
            cbSelected.setVisibility(View.VISIBLE);
            // Unboxes this position's flag, so selectedItems needs an entry for every row, which
            // setData provides and a replacement map from setIsSelected must also provide.
            cbSelected.setChecked(selectedItems.get(position));
        } else {
            cbSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private SparseArray<View> views;
        private View parentView;

        public ViewHolder(View parentView) {
            this.views = new SparseArray<>();
            this.parentView = parentView;
        }

        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = parentView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public void setText(TextView tv, String text) {
            tv.setText(text);
        }

        public void setImageIsShow(ImageView imageView, boolean isShow) {
            imageView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        private void loadContent(final int index, final Email email, final TextView textView) {
            // A cache hit by position avoids a second fetch when a row is rebound.
            String textData = summares.get(index);
            if (textData == null) {
                // Clears text left over from the recycled row's previous mail while the load runs.
                textView.setText("");
                SHARED_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        String messageID = email.getMessageID();
                        if (!StringUtils.isNullOrEmpty(messageID)) {
                            try {
                                // Runs on a pool thread. A null result or any exception leaves the
                                // row empty and caches nothing.
                                MailReceiver mail = MailHelper.getInstance().getPop3MailById(messageID);
                                if (mail == null) return;
                                String summary = mail.getSummary();
                                if (summary.startsWith("MessageTitle")) {
                                    summary = summary.replaceFirst("MessageTitle", "");
                                }
                                // Summary and body are stored before the UI post, so a later
                                // getView finds the summary in the table even if this row has
                                // scrolled away.
                                String content = mail.getBaseContent();
                                boolean isHtml = mail.isHtml();
                                //Pop3存放摘要和内容到数据库
                                saveSummary2DB(messageID, summary, content, isHtml);
                                final String finalDescription = summary;
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the view was rebound to another position in the
                                        // meantime, the result goes neither to the view nor to the
                                        // cache, though the table still holds it.
                                        if (index == (int) textView
                                                .getTag()) {
                                            textView.setText(finalDescription);
                                            summares.put((int) textView
                                                    .getTag(), finalDescription);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (textData.startsWith("MessageTitle")) {
                    textData = textData.replaceFirst("MessageTitle", "");
                }
                textView.setText(textData);
            }
        }
    }

    /**
     * 将邮件内容摘要保存到数据库
     */
    private void saveSummary2DB(String messageID, String summary, String content, boolean isHtml) {
        // Skips empty summaries and ids without a table row, so only messages already in the table
        // are updated.
        if (!StringUtils.isNullOrEmpty(summary)) {
            EmailTable emailTable = MailDBHelper.getInstance().getEmailById(messageID);
            if (emailTable != null) {
                emailTable.setSummary(summary);
                emailTable.setContent(content);
                emailTable.setHtml(isHtml);
                MailDBHelper.getInstance().updateEmialTable(emailTable);
            }
        }
    }

    //获取格式化时间
    private String getDate(long time) {
        // On the same calendar day (yyyyMMdd, default time zone), text depends on age: under 60 s
        // gives seconds, under 60 min gives minutes, otherwise 今天 plus HH:mm. Ninety seconds ago
        // gives 90/60 = 1, so "1分钟前". Other days show MM月dd日 HH:mm within the current year and
        // yyyy年MM月dd日 otherwise.
        String data;
        long todayDataTotal = System.currentTimeMillis();
        long currTotal = time;
        long distance = todayDataTotal - currTotal;
        //按yyyyMMdd比较是否同一天
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        String sentData = format.format(date);
        String todayData = format.format(new Date());

        if (sentData.equals(todayData)) {//yyyyMMdd相同
            //如果是今天之内
            if ((distance / 1000) < 60) {
                data = (distance / 1000) + "秒前";
            } else if ((distance / 1000 / 60) < 60) {
                data = (distance / 1000 / 60) + "分钟前";
            } else {
                format = new SimpleDateFormat("HH:mm");
                data = "今天" + format.format(new Date(time));
            }
        } else {
            SimpleDateFormat format1;

            //判断年份
            format1 = new SimpleDateFormat("yyyy");
            if (format1.format(date).equals(format1.format(new Date()))) {
                //在当年之内显示 MM月dd日 HH:mm
                format1 = new SimpleDateFormat("MM月dd日 HH:mm");
                data = format1.format(date);
            } else {
                //不是今年，返回 yyyy年MM月dd日
                format1 = new SimpleDateFormat("yyyy年MM月dd日");
                data = format1.format(date);
            }
        }

        return data;
    }

    //显示复选框
    public void showCheckBox(boolean check) {
        // Only toggles visibility. Flags in selectedItems are kept, so the boxes reappear with
        // their earlier state.
        this.isCheckBoxShow = check;
        //刷新页面
        notifyDataSetChanged();
    }

    public SparseArray<Boolean> getIsSelected() {
        return selectedItems;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later edits to it show on the next refresh. It
     * counts true entries under keys 0 to size-1, so a map of true, false, true reports 2.
     */
    public void setIsSelected(SparseArray<Boolean> selecteditems) {
        this.selectedItems = selecteditems;
        notifyDataSetChanged();

        //计算item选中的个数
        int num = 0;
        for (int i = 0; i < selecteditems.size(); i++) {
            if (selecteditems.get(i)) {
                num++;
            }
        }
        if (onItemCheckedListener != null) {
            onItemCheckedListener.itemChecked(num);
        }
    }

    /**
     * Within this adapter it is only called from setIsSelected, so taps on individual boxes are
     * not reported through it here.
     */
    private OnItemCheckedListener onItemCheckedListener;

    public interface OnItemCheckedListener {
        void itemChecked(int num);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.onItemCheckedListener = listener;
    }
}
