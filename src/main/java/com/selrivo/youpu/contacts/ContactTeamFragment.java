/*
 * Shows a single-choice list of groups fetched from the server, plus a separate public checkbox,
 * and reports the pick to whoever set the result listener. onCreateView reads the caller's
 * position and QZData from the arguments and binds the shared list to the adapter.
 * onActivityCreated starts the group-list request, and onPostExecute fills the list. It then
 * pre-checks the entry whose gid equals the QZData team id, or the public checkbox when that id is
 * 0. Every selection path clears all checks, marks its choice, calls onResult with the chosen
 * GroupData and the caller's pos, then pops this fragment off the back stack.
 */
package com.selrivo.youpu.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.ContactTeamAdapter;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.GroupData;
import com.galnovex.chaoke.base.esn.data.QZData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactTeamFragment extends RootFragment implements MAsyncTask.OnTaskListener {
    private View view;
    /**
     * Shared by the adapter and every handler; onPostExecute refills it with clear and addAll, so
     * the instance handed to the adapter at construction stays the one being changed.
     */
    private List<GroupData> list = new ArrayList<GroupData>();
    private ContactTeamAdapter mTeamAdapter;
    private ListView team;
    private CheckBox open;
    private Context mContext;
    private QZData qzData;
    /**
     * Taken from the POS argument and passed back unchanged with every onResult call.
     */
    private int pos;
    public static final String MODEL = "model";
    public static final String POS = "pos";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mContext = this.getActivity();
        view = inflater.inflate(R.layout.contact_team, container, false);
        team = (ListView) view.findViewById(R.id.team);
        open = (CheckBox) view.findViewById(R.id.checked);
        // Tapping the public checkbox is the same choice as tapping the ll_checked row: no group
        // stays checked and a GroupData with id 0 is reported, the same id onPostExecute treats as
        // public.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                mTeamAdapter.notifyDataSetChanged();
                // A click toggles the checkbox, so a tap on an already checked box would uncheck
                // it; forcing it true keeps it showing the choice just made.
                open.setChecked(true);
                // onCheckedResultListener is used here and in the other handlers without a null
                // check, so setOnCheckedResultListener must be called before the user can pick
                // anything.
                onCheckedResultListener.onResult(new GroupData(0, "公开"), pos);
                ContactTeamFragment.this.getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.ll_checked).setOnClickListener(mAntiFastClickListener);
        ((ContactsGroupActivity) getActivity()).setTeamNavBar(mContext, false);
        // Both arguments must be present, since qzData is dereferenced in onPostExecute without a
        // null check.
        pos = getArguments().getInt(POS);
        qzData = (QZData) getArguments().getSerializable(MODEL);
        mTeamAdapter = new ContactTeamAdapter(mContext, list);
        team.setAdapter(mTeamAdapter);
        // The adapter's checkbox callback and the row click below act the same way; clearing every
        // entry before setting one keeps at most one group checked, and unchecking the public box
        // keeps it exclusive with them.
        mTeamAdapter.setOnCheckedChangeListener(new ContactTeamAdapter.OnCheckedChangeListener() {
            @Override
            public void onChecked(int position, boolean isCheck) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                list.get(position).setChecked(true);
                onCheckedResultListener.onResult(list.get(position), pos);
                open.setChecked(false);
                mTeamAdapter.notifyDataSetChanged();
                ContactTeamFragment.this.getFragmentManager().popBackStack();
            }
        });
        team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                list.get(position).setChecked(true);
                onCheckedResultListener.onResult(list.get(position), pos);
                open.setChecked(false);
                mTeamAdapter.notifyDataSetChanged();
                ContactTeamFragment.this.getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Receives the chosen group, or a GroupData with id 0 for the public option, together with the
     * pos argument the fragment was started with.
     */
    public interface OnCheckedResultListener {
        void onResult(GroupData model, int pos);
    }

    private OnCheckedResultListener onCheckedResultListener;

    public void setOnCheckedResultListener(OnCheckedResultListener onCheckedResultListener) {
        this.onCheckedResultListener = onCheckedResultListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the group list with no parameters; the reply arrives in onPostExecute under
        // INVOKE_GET_GROUP_LIST30.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, false), ESNConstants.InvokeRequestCategory.GROUP, ESNConstants.RequestInterface.INVOKE_GET_GROUP_LIST30, null, this);
    }

    private void TestData() {
        list.add(new GroupData(1, "海贼王"));
        list.add(new GroupData(2, "妖精的尾巴"));
        list.add(new GroupData(3, "哈尔的移动城堡"));
        list.add(new GroupData(4, "借东西的小人"));
        list.add(new GroupData(5, "火影忍者"));
        list.add(new GroupData(6, "龙猫"));
        list.add(new GroupData(7, "幽灵公主"));
        list.add(new GroupData(8, "千与千寻"));
        list.add(new GroupData(9, "风之谷"));
        list.add(new GroupData(10, "起风了"));
        list.add(new GroupData(11, "起风了"));
        if(qzData.getTeamId() != 0){
            open.setChecked(false);
            for (int i = 0; i < list.size(); i++) {
                if(qzData.getTeamId() == list.get(i).getGid()){
                    list.get(i).setChecked(true);
                    break;
                }
            }
        }else{
            open.setChecked(true);
        }
        mTeamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface invokeId, String result) {
        super.onPostExecute(msg, invokeId, result);
        switch (invokeId) {
            case INVOKE_GET_GROUP_LIST30: {
                Type type = new TypeToken<List<GroupData>>() {
                }.getType();
                Jmodel model = GsonUtils.getJmodel(result, type);
                // Only an error_code equal to the string "0" is handled; any other code leaves the
                // list and all checks as they are. A null data field keeps the old entries but
                // still runs the pre-check below.
                if ("0".equals(model.getError_code())) {
                    // This local shadows the field, which is why the field is reached through
                    // this.list.
                    List<GroupData> list = (List<GroupData>) model.getData();
                    if(list != null){
                        this.list.clear();
                        this.list.addAll(list);
                    }
                    // Pre-selects the current team: with team id 7 the first entry whose gid is 7
                    // is checked and the loop stops; if no gid matches, nothing is checked and the
                    // public box is still cleared.
                    if(qzData.getTeamId() != 0){
                        open.setChecked(false);
                        for (int i = 0; i < this.list.size(); i++) {
                            if(qzData.getTeamId() == this.list.get(i).getGid()){
                                this.list.get(i).setChecked(true);
                                break;
                            }
                        }
                    }else{
                        open.setChecked(true);
                    }
                    mTeamAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Handles the ll_checked row, doing the same as tapping the public checkbox.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()){
                case R.id.ll_checked:
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    open.setChecked(true);
                    onCheckedResultListener.onResult(new GroupData(0, "公开"), pos);
                    ContactTeamFragment.this.getFragmentManager().popBackStack();
                    break;
            }
        }
    };
}
