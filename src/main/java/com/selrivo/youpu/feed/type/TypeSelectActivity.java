/*
 * Lets the user pick one feed type and hands it back to the starting activity. It loads types for
 * the space from the "crossSpaceId" extra, or the current qz id if absent, and puts a default
 * entry with id "-1" first. Rows show a check mark on the selection, which a row tap or the check
 * icon toggles by id. A model passed as "selectTypeMode" starts selected. Done returns the
 * selection under "data" with RESULT_OK. With nothing selected it finishes without a result, so
 * the caller sees RESULT_CANCELED.
 */
package com.selrivo.youpu.feed.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectActivity extends MFragmentActivity2 {

    private ListView listView;
    private TypeSelectAdapter adapter;
    private int spaceId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_type_add);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        // The preselected model is read now but applied only after the request starts. Selection
        // is held as a model, not a position, so it can be set before any rows exist.
        TypeModel selectModel = (TypeModel) getIntent().getSerializableExtra("selectTypeMode");
        listView = (ListView) findViewById(R.id.lv_select_type);
        adapter = new TypeSelectAdapter(this);
        listView.setAdapter(adapter);
        spaceId = getIntent().getIntExtra("crossSpaceId", UserInfoManager.getInstance().getQzId());
        TypeApi.getInstance().getFeedTypes(spaceId, new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface intf, Object result) {
                handleResult(msg, intf, (Jmodel) result);
            }

            public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqInf, Jmodel newResult) {
                if ("0".equals(newResult.getError_code())) {
                    List<TypeModel> data = (List<TypeModel>) newResult.getData();
                    // A successful response with no data still yields a list, so the default entry
                    // always appears on success. On failure the list stays empty.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    TypeModel typeModel = new TypeModel();
                    // The synthetic default entry. Choosing it returns this model with id "-1".
                    typeModel.setId("-1");
                    typeModel.setTitle(getString(R.string.feed_default));
                    data.add(0, typeModel);
                    adapter.setData(data);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position indexes the adapter directly.
                TypeModel item = (TypeModel) parent.getAdapter().getItem(position);
                adapter.toggleSelection(item);
            }
        });
        if (selectModel != null) {
            adapter.toggleSelection(selectModel);
        }
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.nav_right_tv: {
                    // Only a non-null selection sets a result. Both branches close the screen.
                    TypeModel typeModel = adapter.getSelected();
                    if (typeModel != null) {
                        Intent intent = new Intent();
                        intent.putExtra("data", typeModel);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    class TypeSelectAdapter extends CommonAdapter<TypeModel> implements View.OnClickListener {

        /**
         * The chosen model or null. It is whichever instance was toggled last: the one passed in
         * the intent or a row's model, matched to rows only by id.
         */
        private TypeModel selected;

        @Override
        public void convert(ViewHolder holder, TypeModel typeModel, int position) {
            bindView(holder, typeModel, position);
        }

        public TypeSelectAdapter(Context context) {
            super(context, R.layout.list_item_contacts_qunzu_select);
        }

        public TypeModel getSelected() {
            return selected;
        }

        public void toggleSelection(TypeModel typeModel) {

            // This compares ids, as bindView does. Tapping a row equal by id to the selection
            // clears it.
            if (this.selected == null || !this.selected.getId().equals(typeModel.getId())) {
                selected = typeModel;
            } else {
                selected = null;
            }
            // Redraws every row so the old check mark clears and the new one appears.
            notifyDataSetChanged();
        }

        public void bindView(ViewHolder view, TypeModel model, int position) {
            ImageView imageView = (ImageView) view.getView(R.id.cb_select);
            // The tag lets the shared onClick recover this row's model.
            imageView.setTag(model);
            imageView.setOnClickListener(this);

            if (selected != null && model.getId().equals(selected.getId())) {
                imageView.setImageResource(R.drawable.icon_check_mark);
            } else {
                // Resource 0 clears the image, so rows that are not selected show no mark.
                imageView.setImageResource(0);
            }
            view.setText(R.id.tv_name, model.getTitle());

            // Hides the divider under the final row. For example, with 4 rows, position 3 hides it
            // and positions 0 to 2 show it.
            if (position == getCount() - 1) {
                view.setVisibility(R.id.divider, View.GONE);
            } else {
                view.setVisibility(R.id.divider, View.VISIBLE);
            }
        }

        /**
         * Tapping the check icon applies the same id toggle as tapping the row.
         */
        @Override
        public void onClick(View v) {
            toggleSelection((TypeModel) v.getTag());
        }
    }
}
