/*
 * A form for one education entry with two modes. With no "edu" extra it creates a new entry;
 * otherwise it fills the fields from the passed Education and shows a delete button. Start and end
 * dates come from one shared TimeDialogAdapter, whose tag picks the target field, and are kept in
 * milliseconds until saving. Saving checks the inputs, converts the times to seconds and calls the
 * edit API, while deleting calls the delete API with the entry's id. onPostExecute turns a
 * successful reply into a result Intent, either type 1 with the saved Education or type 2 with the
 * deleted id, and then finishes.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Education;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserInfoModifyEduAddActivity extends MFragmentActivity2 {

    private EditText schoolInput;
    private EditText majorInput;
    private EditText degreeInput;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Long.MIN_VALUE means no date has been chosen yet; the save check rejects it.
     */
    private long startMillis = Long.MIN_VALUE;
    private long endMillis = Long.MIN_VALUE;
    /**
     * Either MODE_ADD_EDU or MODE_EDIT_EDU, set in init by whether an entry was passed in.
     */
    private int mode;
    /**
     * The entry being edited, or null in add mode until a save creates one; the delete handler
     * checks it for null.
     */
    private Education education;
    @Override
    protected void init(Bundle savedInstanceState) {
        // Kept in endMillis when the edited entry has the end value -1000000000L, so the save step
        // can recognise it.
        long t2 = -1000000000L;
        setContentView(R.layout.user_info_modify_edu_add);
        schoolInput = (EditText) findViewById(R.id.school);
        majorInput = (EditText) findViewById(R.id.major);
        degreeInput = (EditText) findViewById(R.id.degree);

        startTimeView = (TextView) findViewById(R.id.time_start);
        startTimeView.setOnClickListener(clickListener);
        endTimeView = (TextView) findViewById(R.id.time_end);
        endTimeView.setOnClickListener(clickListener);

        Button deleteBT = (Button) findViewById(R.id.bt_delete_edu);
        deleteBT.setOnClickListener(clickListener);

        ((NavBar) findViewById(R.id.nav_bar)).setOnClickListener(clickListener);
        ((NavBar) findViewById(R.id.nav_bar)).setRightText(true, getResources().getColor(R.color.color_fa4f52));

        education = (Education) getIntent().getSerializableExtra("edu");
        if (education == null) {
            mode = MODE_ADD_EDU;
        } else {
            mode = MODE_EDIT_EDU;
            // Times from the entry are in seconds, while the form works in milliseconds.
            startMillis = education.getSt() * 1000L;
            // For that end value, the marker itself is kept rather than multiplied, so saving
            // compares the end as the current time.
            endMillis = education.getEt() == -1000000000L ? t2 : education.getEt() * 1000L;
            deleteBT.setVisibility(View.VISIBLE);
            fillForm();
        }

    }

    private static final int MODE_ADD_EDU = 1;
    private static final int MODE_EDIT_EDU = 2;

    private void fillForm() {
        schoolInput.setText(education.getSchool());
        majorInput.setText(education.getSpecialty());
        degreeInput.setText(education.getEdubg());
        startTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(education.getSt() * 1000L));
        // The -1000000000L end value shows as a label instead of a date.
        endTimeView.setText(education.getEt() == -1000000000L ? "至今" :
                new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(education.getEt() * 1000L));
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_tv:
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // 学校
                    String schoolName = schoolInput.getText().toString();
                    if (TextUtils.isEmpty(schoolName)) {
                        ToastUtil.showToast(UserInfoModifyEduAddActivity.this, "学校不能为空!");
                        return;
                    }
                    // 专业
                    String major = majorInput.getText().toString();
                    if (TextUtils.isEmpty(major)) {
                        ToastUtil.showToast(UserInfoModifyEduAddActivity.this, "专业不能为空!");
                        return;
                    }

                    // 学历
                    String degree = degreeInput.getText().toString();
                    if (TextUtils.isEmpty(degree)) {
                        ToastUtil.showToast(UserInfoModifyEduAddActivity.this, "学历不能为空!");
                        return;
                    }

                    // The marker end is replaced by the current time, so any start up to now
                    // passes the order check.
                    long finalEnd = endMillis == -1000000000L ? System.currentTimeMillis() : endMillis;
                    // Both dates must be set, either by the picker or from the edited entry.
                    if (startMillis == Long.MIN_VALUE || finalEnd == Long.MIN_VALUE) {
                        ToastUtil.showToast(UserInfoModifyEduAddActivity.this, "起始时间和截止时间不能为空!");
                        return;
                    }

                    if (startMillis > finalEnd) {
                        ToastUtil.showToast(UserInfoModifyEduAddActivity.this, "起始时间不能大于截止时间!");
                        return;
                    }

                    // endSec defaults to the marker. A chosen end becomes seconds only if it falls
                    // before the start of the current hour; any later end, such as a future date,
                    // is sent as the marker.
                    long endSec = -1000000000L; // 不为陆续到今时，最大为今天
                    if (endMillis != -1000000000L) {
                        Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
                        tomorrow.setTimeInMillis(System.currentTimeMillis());
                        tomorrow.set(Calendar.MINUTE, 0);
                        tomorrow.set(Calendar.SECOND, 0);
                        tomorrow.set(Calendar.MILLISECOND, 0);
                        if (tomorrow.getTimeInMillis() <= endMillis) {
                            endSec = -1000000000L;
                        } else {
                            endSec = endMillis / 1000L;
                        }
                    }
                    // Add mode builds a fresh Education, while edit mode updates the passed one in
                    // place so it keeps its id.
                    if (mode == MODE_ADD_EDU) {
                        education = new Education();
                    }
                    education.setSchool(schoolName);
                    education.setSpecialty(major);
                    education.setEdubg(degree);
                    education.setSt(startMillis / 1000L);
                    education.setEt(endSec);

                    Map<String, String> params = new HashMap<>();
                    // Only edits send an id; adds go to the same endpoint without one, and the new
                    // id comes back in the reply.
                    if (mode != MODE_ADD_EDU) {
                        params.put("id", String.valueOf(education.getId()));
                    }
                    params.put("school", schoolName);
                    params.put("specialty", major);
                    params.put("edubg", degree);
                    params.put("st", String.valueOf(startMillis / 1000L));
                    params.put("end_time", String.valueOf(endSec));

                    // The filled Education travels in the TaskMessage, so onPostExecute can return
                    // it to the list screen.
                    MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, education), ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_USER_EDIT_MEMBER_EDUCATION, params, UserInfoModifyEduAddActivity.this);

                    break;
                case R.id.time_start:
                    // One dialog is created on first use and shared by both date fields;
                    // clickListener is handed to it, and the tv_time_cancel and tv_time_ok cases
                    // below handle its buttons.
                    if (timeDialog == null) {
                        timeDialog = new TimeDialogAdapter(UserInfoModifyEduAddActivity.this, clickListener);
                    }
                    timeDialog.showDialog();
                    // Tag 1 sends the picked date to the start field, and tag 2 to the end field.
                    timeDialog.setTag(1);
                    break;
                case R.id.time_end:
                    if (timeDialog == null) {
                        timeDialog = new TimeDialogAdapter(UserInfoModifyEduAddActivity.this, clickListener);
                    }
                    timeDialog.showDialog();
                    timeDialog.setTag(2);
                    break;
                case R.id.tv_time_cancel:
                    timeDialog.dismissDialog();
                    break;
                case R.id.tv_time_ok:
                    timeDialog.dismissDialog();
                    int year = timeDialog.getCurrentYear();
                    int month = timeDialog.getCurrentMonth();
                    int day = timeDialog.getCurrentDay();
                    // Year, month and day come from the dialog, and minutes, seconds and
                    // milliseconds are cleared; the hour stays that of the current time.
                    Calendar timeCalendar = Calendar.getInstance(Locale.CHINA);
                    timeCalendar.set(Calendar.YEAR, year);
                    timeCalendar.set(Calendar.MONTH, month);
                    timeCalendar.set(Calendar.DAY_OF_MONTH, day);
                    timeCalendar.set(Calendar.MINUTE, 0);
                    timeCalendar.set(Calendar.SECOND, 0);
                    timeCalendar.set(Calendar.MILLISECOND, 0);
                    // Any tag other than 1 is treated as the end date.
                    if (timeDialog.getTag() == 1) {
                        startMillis = timeCalendar.getTimeInMillis();
                        startTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(startMillis));
                    } else {
                        endMillis = timeCalendar.getTimeInMillis();
                        endTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(endMillis));
                    }
                    break;

                case R.id.bt_delete_edu:
                    // Sends the entry's id as "ids"; the list screen removes the entry when the
                    // type 2 result arrives.
                    if (education != null) {
                        Map<String, String> deleteParams = new HashMap<>();
                        deleteParams.put("ids", String.valueOf(education.getId()));
                        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_DEL_MEMBER_EDU, deleteParams, UserInfoModifyEduAddActivity.this);
                    }
                    break;

            }
        }
    };

    private TimeDialogAdapter timeDialog;



    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request, String result) {
        super.onPostExecute(taskMessage, request, result);
        switch (request) {
            case INVOKE_USER_EDIT_MEMBER_EDUCATION: {
                // The data field is parsed as one Education, used only for its id.
                Jmodel jmodel = GsonUtils.getJmodel(result, Education.class);
                if (jmodel.getError_code().equals("0")) {
                    Education rawEdu = (Education) taskMessage.obj;
                    Education newEdu = (Education) jmodel.getData();
                    // A new entry takes its id from the reply, so the list screen can later match
                    // it for edits and deletes.
                    if (mode == MODE_ADD_EDU) { // ADD
                        rawEdu.setId(newEdu.getId()); // 设置ID
                    }
                    Intent intent = new Intent();
                    // Type 1 with the Education makes the list screen insert it after an add, or
                    // replace the entry with the same id after an edit.
                    intent.putExtra("type", 1);
                    intent.putExtra("data", rawEdu);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(this, getString(R.string.save_success));
                } else {
                    ToastUtil.showToast(this, jmodel.getError_description());
                }
                break;
            }
            case INVOKE_USER_DEL_MEMBER_EDU: {
                // No data type is given because only error_code is checked.
                Jmodel jmodel = GsonUtils.getJmodel(result, null);
                if ("0".equals(jmodel.getError_code())) {
                    Intent intent = new Intent();
                    // Type 2 with the id makes the list screen drop every entry with that id.
                    intent.putExtra("type", 2);
                    intent.putExtra("data", education.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(UserInfoModifyEduAddActivity.this, getString(R.string.delete_success));
                } else {
                    batchError(jmodel);
                }
                break;
            }
        }
    }
}
