/*
 * Builds and submits a new vote from a form with a title, a remark, start and end times, a scope
 * group and 2 to 10 text options. The option views live both in `optionContainer` and in
 * `optionViews`, which is keyed by an ever-rising `optionIndex`; `optionCount` tracks how many are
 * shown. One debounced click listener routes every tap: adding options, picking times in a shared
 * dialog, choosing a group through a contacts screen that reports back in `onActivityResult`, and
 * publishing. Publishing checks the fields in a fixed order and posts them with `MAsyncTask`, then
 * closes with `RESULT_OK` when the server returns error code "0".
 */
package com.selrivo.youpu.app.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsQunzuSelectActivity;
import com.selrivo.youpu.view.ShowItemRow;
import com.selrivo.youpu.view.VoteOptionView2;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.CommDialogAdapter;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.view.dialog.model.CommDialogModel;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * 发布投票
 *
 */
public class AddVoteActivity extends MFragmentActivity2 {
    // 投票选项View列表
    HashMap<Integer, VoteOptionView2> optionViews = new LinkedHashMap<Integer, VoteOptionView2>();
    // 投票选项容器
    private LinearLayout optionContainer;
    // 时间选择弹出框
    private TimeDialogAdapter timeDialog;
    // 标题输入框
    private EditText titleInput;
    // 详细内容输入框
    private EditText remarkInput;
    // 开始时间
    public ShowItemRow startTimeRow;
    private ShowItemRow endTimeRow;
    private ShowItemRow scopeRow;
    // 最多可以选择的项
    private ShowItemRow maxOptionRow;

    /**
     * Built on the first tap of the max-option row and reused; its listener and item list are
     * reset on every open.
     */
    private CommDialogAdapter typeDialog;
    /**
     * Key given to the next option in `optionViews`; it only grows, so a deleted option's key is
     * never reused and each view's tag stays a unique map key. Because `optionViews` is a
     * `LinkedHashMap`, it iterates in insertion order, which fixes the order of the submitted
     * option texts and of the delete-button check.
     */
    int optionIndex = 0;
    /**
     * Number of options currently shown; used for the next option's label, its insert position and
     * the 10-option limit.
     */
    private int optionCount = 0;

    /**
     * Stays null until a scope is returned and is sent as-is in `group_id`; it becomes "" when the
     * picker returns no intent.
     */
    private String groupId;
    private String startTime, endTime;
    /**
     * Key of the chosen max-option entry: "0" for single choice or "2" to "5"; it is reset to "0"
     * whenever an option is deleted.
     */
    private String selectedType = "0";

    /**
     * Both times default to the "yyyy-MM-dd HH:mm" format that the publish check compares as text;
     * the end time is now plus 86400000 ms, which is 24 hours later.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_add_vote);
        String html = getResources().getString(R.string.app_vote_topic);
        TextView topic = (TextView) this.findViewById(R.id.tv_app_vote_topic);
        topic.setText(Html.fromHtml(html));
        optionContainer = (LinearLayout) findViewById(R.id.ll_add_vote_option);
        titleInput = (EditText) findViewById(R.id.et_vote_add_title);
        remarkInput = (EditText) findViewById(R.id.et_vote_add_content);
        findViewById(R.id.tv_vote_add).setOnClickListener(clickListener);
        findViewById(R.id.tv_vote_add_pub).setOnClickListener(clickListener);
        // 开始时间
        startTimeRow = (ShowItemRow) findViewById(R.id.tv_vote_add_start);
        startTimeRow.setOnClickListener(clickListener);
        startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        startTimeRow.setSubStr(startTime);
        endTimeRow = (ShowItemRow) findViewById(R.id.tv_vote_add_end);
        endTimeRow.setOnClickListener(clickListener);
        endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(new Date().getTime() + 86400000L));
        endTimeRow.setSubStr(endTime);
        scopeRow = (ShowItemRow) findViewById(R.id.tv_vote_add_scope);
        scopeRow.setOnClickListener(clickListener);
        maxOptionRow = (ShowItemRow) findViewById(R.id.tv_vote_add_max_option);
        maxOptionRow.setOnClickListener(clickListener);
        maxOptionRow.setSubStr("单选");

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);

        // 默认创建两项
        addOption(View.INVISIBLE);
        // Two default options are created with their delete buttons hidden, matching the minimum
        // of two that the publish check needs.
        addOption(View.INVISIBLE);
    }

    /**
     * `AntiFastClickListener` handles every tap on the form, the nav bar and the time dialog's OK
     * and cancel buttons, since the dialog is built with this listener.
     */
    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.tv_vote_add: // + 添加投票选项
                    // A size above 9 means 10 options already exist, the same limit at which
                    // `addOption` hides the add row.
                    if (optionViews.size() > 9) {
                        ToastUtil.showLong(context,
                                getString(R.string.add_vote_max_option));
                        return;
                    }
                    addOption(View.VISIBLE);
                    break;
                case R.id.tv_vote_add_max_option: //最大可选项
                    showMaxOptionDialog();
                    break;
                case R.id.tv_vote_add_start:
                    // The time dialog is built once, with the mode of whichever row opens it
                    // first, and both rows then reuse it; the tag set next records which row
                    // opened it, so OK knows which time to replace.
                    if (timeDialog == null)
                        timeDialog = new TimeDialogAdapter(AddVoteActivity.this, this, TimeDialogAdapter.Mode.HOUR, 5);
                    timeDialog.setTag(R.id.tv_vote_add_start);
                    timeDialog.showDialog();
                    break;
                case R.id.tv_vote_add_end:
                    if (timeDialog == null)
                        timeDialog = new TimeDialogAdapter(AddVoteActivity.this, this, TimeDialogAdapter.Mode.HOUR_AND_MINUTE, 5);
                    timeDialog.setTag(R.id.tv_vote_add_end);
                    timeDialog.showDialog();
                    break;
                case R.id.tv_vote_add_scope:
                    Intent intent = new Intent(context, ContactsQunzuSelectActivity.class);
                    if (StringUtil.isNotEmptyOrNull(groupId)) {
                        intent.putExtra("group_id", groupId);
                    }
                    intent.putExtra("EXTRA_SHARE", true);
                    startActivityForResult(intent, 16);
                    break;
                case R.id.tv_time_cancel:
                    timeDialog.dismissDialog();
                    break;
                case R.id.tv_time_ok:
                    // Any tag other than the end row's updates the start time.
                    if (timeDialog.getTag() == R.id.tv_vote_add_end) {
                        endTime = formatSelectedTime(timeDialog);
                        endTimeRow.setSubStr(endTime);
                    } else {
                        // 开始时间
                        startTime = formatSelectedTime(timeDialog);
                        startTimeRow.setSubStr(startTime);
                    }
                    timeDialog.dismissDialog();
                    break;

            /* 判断公式
             * 规则：
             * 1、最少2项。
             * 2、投票主题，开始时间，结束时间，投票选项不能为空。
             * 3、结束时间要大于开始时间。
             * 4、选项不能重复
             */
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.tv_vote_add_pub: // 发布, as 完成
                case R.id.nav_right_tv:
                    // The checks run in order and stop at the first failure, which shows a toast
                    // and leaves the form open.
                    if (optionViews.size() < 2) {
                        ToastUtil.showLong(AddVoteActivity.this, "选项必须大于2");
                        break;
                    }
                    if (StringUtil.isEmptyOrNull(titleInput.getText().toString())) {
                        ToastUtil.showLong(AddVoteActivity.this, "投票主题不能为空");
                        break;
                    }
                    if (StringUtil.isEmptyOrNull(startTime)) {
                        ToastUtil.showLong(AddVoteActivity.this, "开始时间不能为空");
                        break;
                    }
                    if (StringUtil.isEmptyOrNull(endTime)) {
                        ToastUtil.showLong(AddVoteActivity.this, "结束时间不能为空");
                        break;
                    }
                    // Text comparison works as a time comparison only because both strings share
                    // the fixed zero-padded format; for example "09:30" sorts before "10:00" just
                    // as the times do. Equal times are rejected too.
                    if (startTime.compareTo(endTime) >= 0) {
                        ToastUtil.showLong(AddVoteActivity.this, "结束时间必须大于开始时间 ");
                        break;
                    }
                    if (StringUtil.isEmptyOrNull(selectedType)) {
                        ToastUtil.showLong(AddVoteActivity.this, "投票选项不能为空");
                        break;
                    }
                    // Each slot is filled in the map's insertion order; the loop stops early when
                    // it finds a blank option.
                    String[] optionStrs = new String[optionViews.size()];
                    int i = 0;
                    boolean hasEmptyOption = false;
                    for (VoteOptionView2 view : optionViews.values()) {
                        // Blankness is judged after trimming, but the untrimmed text is stored, so
                        // the uniqueness check and the request see the text with its spaces.
                        if (StringUtil.isEmptyOrNull(view.getOptionContent()
                                .trim())) {
                            ToastUtil.showLong(AddVoteActivity.this, "投票选项不能为空");
                            hasEmptyOption = true;
                            break;
                        }
                        optionStrs[i] = view.getOptionContent();
                        i++;
                    }
                    if (hasEmptyOption) {
                        break;
                    }
                    // Options that differ only by spaces or letter case count as distinct here.
                    if (!isAllUnique(optionStrs)) {
                        ToastUtil.showLong(AddVoteActivity.this, "投票选项不能重复");
                        break;
                    }

                    Map<String, String> requestParam = new HashMap<>();
                    requestParam.put("title", titleInput.getText().toString());
                    requestParam.put("remark", remarkInput.getText().toString());
                    requestParam.put("is_checkbox", "0");
                    requestParam.put("start_date", startTime);
                    requestParam.put("end_date", endTime);
                    requestParam.put("group_id", groupId);
                    requestParam.put("textOption", GsonUtils.toJson(optionStrs));
                    // This second put replaces the earlier "0", so the request carries the chosen
                    // max-option key.
                    requestParam.put("is_checkbox", selectedType);
                    requestParam.put("member_id", UserInfoManager.getInstance().getMuserId() + "");
                    // The form stays open until the response arrives; a success closes it and
                    // reports `RESULT_OK` to the launcher.
                    MAsyncTask.doPost(
                            new NewRequestModel(null,
                                    ESNConstants.InvokeRequestCategory.VOTE,
                                    ESNConstants.RequestInterface.INVOKE_VOTE_ADDVOTE,
                                    requestParam), new CommonDataParser(),
                            new MAsyncTask.NewOnTaskListener() {
                                @Override
                                public void onPreExecute(MAsyncTask.TaskMessage msg,
                                                         ESNConstants.RequestInterface op) {

                                }

                                @Override
                                public void onPostExecute(MAsyncTask.TaskMessage msg,
                                                          ESNConstants.RequestInterface op, Object obj) {
                                    // The result from `CommonDataParser` is cast to `Jmodel`; any
                                    // error is shown through `HttpResultUtil` before the code
                                    // check.
                                    Jmodel model = (Jmodel) obj;
                                    HttpResultUtil.showErrorByTipLevel(context, model);
                                    if ("0".equals(model.getError_code())) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                    break;
            }

        }

        // Reads the dialog's fields into a `Calendar`, which also keeps the current seconds and
        // milliseconds, and formats the result in the shared "yyyy-MM-dd HH:mm" pattern. The month
        // value goes straight into `Calendar.MONTH`, so it must already be zero-based.
        private String formatSelectedTime(TimeDialogAdapter timeDialog) {
            int year = timeDialog.getCurrentYear();
            int month = timeDialog.getCurrentMonth();
            int day = timeDialog.getCurrentDay();
            int hour = timeDialog.getCurrentHour();
            int min = timeDialog.getCurrentMinute();
            Calendar c = Calendar.getInstance(Locale.CHINA);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);
            long reultTime = c.getTimeInMillis();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(reultTime));
        }
    };

    /**
     * Offers "0" (single choice) and then a maximum of 2 up to 5, capped by the number of options;
     * there is no "1" key. For example, 4 options give 0, 2, 3, 4 and 10 options give 0, 2, 3, 4,
     * 5, while 2 options offer only single choice.
     */
    private void showMaxOptionDialog() {
        if (typeDialog == null) {
            typeDialog = new CommDialogAdapter(context);
        }
        List<CommDialogModel> data = new ArrayList<CommDialogModel>();
        data.add(new CommDialogModel("0", "单选"));
        if (optionViews.size() > 2) {
            data.add(new CommDialogModel("2", "最多选2项"));
        }
        for (int i = 3; i <= optionViews.size() && i < 6; i++) {
            data.add(new CommDialogModel("" + i, "最多选" + i + "项"));
        }
        typeDialog.setData(data);
        typeDialog
                .setCommDialogListener(new CommDialogAdapter.CommDialogListener() {
                    @Override
                    public void onCancel() {
                        typeDialog.dismissDialog();
                    }

                    @Override
                    public void onItemClick(CommDialogModel model) {
                        maxOptionRow.setSubStr(model.getValue());
                        // The row shows the label and `selectedType` keeps the key that is sent as
                        // `is_checkbox`.
                        selectedType = model.getKey();
                        typeDialog.dismissDialog();
                    }
                });
        typeDialog.showDialog();
    }

    /**
     * Creates an option view labelled by its position (选项 plus a Chinese numeral), stores it under
     * a fresh key, inserts it into the container and updates the add row and delete buttons.
     * Labels already shown are not renumbered after a deletion.
     */
    private void addOption(int showDelete) {
        final VoteOptionView2 optionView = new VoteOptionView2(this);
        optionView.setVisiableDelete(showDelete);
        optionView.setOptionText("选项" + toChineseNumber(optionCount + 1));
        // The boxed `optionIndex` tag is later passed to `Map.remove`, where it matches the
        // Integer key.
        optionView.setTag(optionIndex);
        // 点击选项的处理
        optionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Click delete
                optionContainer.removeView(optionView);
                // Deleting clears the max-option choice, because its allowed range depends on the
                // option count. The add row is shown again, since the count is now below 10.
                optionViews.remove(optionView.getTag());
                optionCount--;
                refreshDeleteButtons();
                maxOptionRow.setSubStr("");
                selectedType = "0";
                findViewById(R.id.ll_vote_add).setVisibility(View.VISIBLE);
            }
        });
        optionViews.put(optionIndex, optionView);
        // The view is inserted at child position `optionCount`, before `optionCount` is
        // incremented.
        optionContainer.addView(optionView, optionCount);
        optionCount++;
        optionIndex++;
        // At exactly 10 options the add row is hidden; the add click also refuses a size above 9.
        if (optionCount == 10) {
            findViewById(R.id.ll_vote_add).setVisibility(View.GONE);
        }
        refreshDeleteButtons();
    }

    // 刷新删除按钮
    private void refreshDeleteButtons() {
        // Only the last option shows its delete button, and only when it is at position 2 or
        // later. With 3 options the one at index 2 shows it; with 2 options none does, so the
        // count cannot drop below two by deletion.
        int index = 0;
        for (Map.Entry<Integer, VoteOptionView2> entry : optionViews.entrySet()) {
            if (index >= optionViews.size() - 1 && index > 1) {
                entry.getValue().setVisiableDelete(View.VISIBLE);
            } else {
                entry.getValue().setVisiableDelete(View.INVISIBLE);
            }
            index++;
        }
    }

    /**
     * Opens this screen for a result; the caller receives `RESULT_OK` after a successful publish.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddVoteActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 16 is the scope picker started from the scope row.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {

                case 16:
                    // A non-cancelled result with no intent sets the scope to public with an empty
                    // group id.
                    if (intent == null) {
                        groupId = "";
                        scopeRow.setSubStr(getResources().getString(R.string.range_public));
                    } else {
                        String json = intent
                                .getStringExtra("group");
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                // The "group" extra is parsed as JSON into `QunzuData`; on a parse
                                // error, or when the extra is empty, the previous scope and group
                                // id stay.
                                QunzuData qunzu = QunzuData.newInstance(json);
                                scopeRow.setSubStr(qunzu.getName());
                                groupId = "" + qunzu.getId();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds a Chinese numeral for 0 to 99 from the ones and tens digits. For example, 7 gives 七,
     * 10 gives 十, 12 gives 十二 and 20 gives 二十.
     */
    private String toChineseNumber(int num) {
        String digit = digitToChinese(num % 10);
        String result;
        if (num / 10 <= 0) {
            result = digit;
        } else {
            // A tens digit of 1 is written as 十 alone, not 一十.
            if (digitToChinese((num % 100) / 10).equals("一")) {
                result = "十"; // 十位为1省略一
            } else {
                result = digitToChinese((num % 100) / 10) + "十";
            }
            // A zero ones digit adds nothing, so 20 stays 二十 and not 二十零.
            if (num % 10 == 0) { // 末尾不添加“零”
                System.out.println(result);
            } else {
                result = result + digit;
            }
        }
        return result;
    }

    /**
     * Maps 1 to 9 to their Chinese numerals; 0 and any other value, including negatives and values
     * above 9, fall to the default.
     */
    public String digitToChinese(int digit) {
        String digitStr = "";
        switch (digit) {
            case 9:
                digitStr = "九";
                break;
            case 8:
                digitStr = "八";
                break;
            case 7:
                digitStr = "七";
                break;
            case 6:
                digitStr = "六";
                break;
            case 5:
                digitStr = "五";
                break;
            case 4:
                digitStr = "四";
                break;
            case 3:
                digitStr = "三";
                break;
            case 2:
                digitStr = "二";
                break;
            case 1:
                digitStr = "一";
                break;
            default:
                digitStr = "零";
                break;
        }
        return digitStr;
    }

    /**
     * Returns true when no two strings are exactly equal. For example, ["A","B","A"] yields a set
     * of 2 against a length of 3, giving false.
     */
    public static boolean isAllUnique(String[] optionStrings) {
        Set<String> set = new HashSet<>();
        for (String option : optionStrings) {
            set.add(option);
        }
        return set.size() == optionStrings.length;
    }
}
