/*
 * Shows the user's education entries, received as a JSON list in the "edus" extra, and keeps them
 * ordered by start time, newest first, after adds and edits. Tapping an entry or the add button
 * opens UserInfoModifyEduAddActivity. onActivityResult then merges its reply into the adapter's
 * list: a new entry is inserted, an edited one is replaced by id, and a deleted one is removed by
 * id. A long press offers a delete sheet that calls the delete API for the entry at
 * selectedPosition, and onPostExecute drops that row when the reply's error_code is "0". Each
 * applied change calls setResult(RESULT_OK) for whoever opened this screen.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.DelMemberEdu;
import com.galnovex.chaoke.base.esn.vo.Education;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserInfoModifyEduActivity extends MFragmentActivity2 implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ActionSheet.ActionSheetListener {

    /**
     * Holds the list shown on screen; onActivityResult and onPostExecute change it through
     * getData() or deleteItem and then refresh the view.
     */
    private EducationAdapter educationAdapter;
    /**
     * Request codes that tell onActivityResult whether a reply comes from adding a new entry or
     * from editing an existing one.
     */
    private final int REQUEST_ADD = 1;
    private final int REQUEST_EDIT = 2;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_info_modify_edu);

        ListView listView = (ListView) findViewById(R.id.lv_edu);
        educationAdapter = new EducationAdapter(this);
        listView.setAdapter(educationAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        ((NavBar) findViewById(R.id.nav_bar)).setOnClickListener(antiFastClickListener);
        ((NavBar) findViewById(R.id.nav_bar)).setRightText(true, getResources().getColor(R.color.color_fa4f52));
        findViewById(R.id.bt_add_edu).setOnClickListener(antiFastClickListener);

        // The TypeToken keeps the generic element type, so GsonUtils can build a List<Education>
        // from the JSON string.
        Type type = new TypeToken<List<Education>>() {}.getType();
        String educations = getIntent().getStringExtra("edus");
        List<Education> educationList = (List<Education>) GsonUtils.toObject(educations, type);


        // No sort is applied here, so the first display follows the order given in the JSON.
        educationAdapter.setData(educationList);


    }

    /**
     * Handles the nav bar's back controls and the add button; going back returns RESULT_OK only if
     * an earlier change already set it.
     */
    private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_tv:
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.bt_add_edu:
                    Intent intent = new Intent(UserInfoModifyEduActivity.this, UserInfoModifyEduAddActivity.class);
                    startActivityForResult(intent, REQUEST_ADD);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped Education goes along as the "edu" extra, which makes the add screen open in
        // edit mode.
        Intent intent = new Intent(UserInfoModifyEduActivity.this, UserInfoModifyEduAddActivity.class);
        Education education = educationAdapter.getItem(position);
        intent.putExtra("edu", (Serializable) education);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD:
                    // An add reply carries the saved Education with its server id; addEducation
                    // inserts it and re-sorts.
                    Education edu = (Education) data.getSerializableExtra("data");
                    educationAdapter.addEducation(edu);
                    break;
                case REQUEST_EDIT:
                    // Type 1 means the child saved the entry and type 2 that it deleted it; any
                    // other value changes nothing but still sets RESULT_OK.
                    int type = data.getIntExtra("type",0);
                    switch (type) {
                        case 1: // UPDATE
                            Education save = (Education) data.getSerializableExtra("data");
                            List<Education> edus = educationAdapter.getData();
                            for(int i=0;i<edus.size();i++) {
                                Education current = edus.get(i);
                                // Entries are matched by id, and each match is replaced; the list
                                // is then re-sorted because the start time may have changed.
                                if(save.getId() == current.getId()) {
                                    edus.set(i, save);
                                }
                            }
                            educationAdapter.sortByStartTime(edus);
                            educationAdapter.notifyDataSetChanged();
                            break;
                        case 2: // DELETE
                            int uid = data.getIntExtra("data", 0);
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while walking the adapter's own
                            // list.
                            Iterator<Education> iterator = educationAdapter.getData().iterator();
                            while(iterator.hasNext()) {
                                Education next=iterator.next();
                                if(next.getId() == uid) {
                                   iterator.remove();
                                }
                            }
                            educationAdapter.notifyDataSetChanged();
                            break;
                    }
                    break;
            }
            // Marks this screen's result as changed for its opener whenever any child returned OK.
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered for deleteSelectedEdu and for onPostExecute, which removes the same row once
        // the server confirms.
        selectedPosition = position;
        showDeleteSheet();
        return true;
    }

    /**
     * Builds an action sheet with a single delete option besides cancel; a tap on it comes back
     * through onOtherButtonClick.
     */
    private void showDeleteSheet() {
        List<String> otherButton = new ArrayList<String>();
        otherButton.add(getString(R.string.delete));
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(otherButton.toArray(new String[]{}))
                .setOtherButtonTitlesColor(getResources().getColor(R.color.app_color)) // 设置选项器的文字颜色
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only one other button exists, so any index means delete.
        deleteSelectedEdu();
    }

    private int selectedPosition;

    /**
     * Sends the id of the long-pressed entry as the "ids" parameter; the list changes only later,
     * in onPostExecute, after the server answers.
     */
    private void deleteSelectedEdu() {
        Map<String, String> map = new HashMap<>();
        map.put("ids", educationAdapter.getData().get(selectedPosition).getId()+"");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_DEL_MEMBER_EDU, map, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request, String result) {
        try {
            switch (request) {
                case INVOKE_USER_DEL_MEMBER_EDU: {
                    // The reply is parsed as a list of DelMemberEdu inside the Jmodel wrapper;
                    // only its error_code is read here.
                    Type type = new TypeToken<List<DelMemberEdu>>() {
                    }.getType();
                    Jmodel jmodel = GsonUtils.getJmodel(result, type);
                    // An error_code of "0" removes the row at selectedPosition and flags the
                    // change to the opener; any other code goes to batchError.
                    if ("0".equals(jmodel.getError_code())) {
                        educationAdapter.deleteItem(selectedPosition);
                        setResult(RESULT_OK);
                        ToastUtil.showToast(UserInfoModifyEduActivity.this,this.getString(R.string.delete_success));
                    } else {
                        batchError(jmodel);
                    }
                }
                break;
            }
        } catch (Resources.NotFoundException e) {
            ToastUtil.showToast(this , this.getString(R.string.interface_error));

        }
    }

    /**
     * Adapter over the Education list; every addition re-sorts the list by start time, newest
     * first.
     */
    class EducationAdapter extends CommonAdapter<Education> {

        /**
         * Formats start and end as year.month in each row.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM", Locale.CHINA);

        public EducationAdapter(Context context) {
            super(context, R.layout.list_item_user_career_modify);
        }

        public void addEducation(Education education) {
            super.addItem(education);
            // mDatas is the adapter's backing list, so sorting it reorders what the list shows.
            sortByStartTime(mDatas);
            notifyDataSetChanged();
        }

        /**
         * 默认使用开始时间降序排列
         */
        public void sortByStartTime(List<Education> educations) {
            // Sorts in place in descending order. For example, start times 1400000000 and
            // 1500000000 end up with 1500000000 first. Equal start times compare as 0, and
            // Collections.sort is stable, so such entries keep their order.
            Collections.sort(educations, new Comparator<Education>() {
                @Override
                public int compare(Education lhs, Education rhs) {
                    return compareByStartTime(lhs, rhs);
                }
                public int compareByStartTime(Education first, Education second) {
                    return first.getSt() > second.getSt() ? -1 : first.getSt() == second.getSt() ? 0 : 1;
                }
            });

        }

        public void bindEducationView(ViewHolder holder, Education education, int position) {
            holder.setText(R.id.name, education.getSchool());
            StringBuilder sb = new StringBuilder();
            // St and Et are stored in seconds and multiplied by 1000 for the formatter. An Et
            // equal to -1000000000L shows the label "今" instead of an end date.
            sb.append(dateFormat.format(education.getSt() * 1000L))
                    .append("-")
                    .append(education.getEt() == -1000000000L ? "今" : dateFormat.format(education.getEt() * 1000L));
            holder.setText(R.id.time, sb.toString());
        }

        @Override
        public void convert(ViewHolder holder, Education education, int position) {
            bindEducationView(holder, education, position);
        }

        /**
         * Routing addItem through addEducation means that any call to addItem is followed by a
         * sort and a refresh.
         */
        @Override
        public void addItem(Education education) {
            addEducation(education);
        }

    }

}
