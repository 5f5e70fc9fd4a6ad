/*
 * Lets the user assign teams to rooms through two lists: a team list and a room list. The team
 * list is built from the group-list response and collapses to eight rows plus a trailing toggle
 * row when there are more teams. The room list is built from the QZ-list response, and each
 * top-level entry is followed by its sub-children flagged as children. Both requests start in
 * onActivityCreated and are handled in onPostExecute, and the list passed under the "model"
 * argument preselects rooms and a team. Picking a team writes it into the first room, while
 * tapping a room opens ContactTeamFragment, whose result is written back into that room.
 * getQZDatas returns the rooms left checked.
 */
package com.selrivo.youpu.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.ContactRoomAdapter;
import com.selrivo.youpu.contacts.adapter.ContactTeamAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.GroupData;
import com.galnovex.chaoke.base.esn.data.QZData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间Fragment
 */
public class ContactRoomFragment extends ContactsGroupFragment {
    private View view;
    private Context mContext;
    private CheckBox open;
    private ScrollView scrollView;
    private ListView team;
    private ImageView syncOtherRoom;
    private ListView room;
    /**
     * Pixel height of one team row, read once in onCreateView; setTeamHeight combines it with
     * footViewHeight, the toggle row's height.
     */
    private int itemHeight;
    private int footViewHeight;
    private ContactTeamAdapter mTeamAdapter;// 群组Adapter
    private ContactRoomAdapter mRoomAdapter;// 房间Adapter
    /**
     * Team rows on screen: the first eight of allList plus a trailing toggle entry, all of allList
     * plus the toggle, or every team when there are eight or fewer. Entries are the same objects
     * as in allList, so a checked flag set through either list shows in both.
     */
    private List<GroupData> list = new ArrayList<>();
    /**
     * Every team from the last successful group-list response; its size, not the on-screen count,
     * decides whether a toggle row exists.
     */
    private List<GroupData> allList = new ArrayList<>();
    /**
     * Flattened rooms shown by mRoomAdapter, with each top-level entry followed by its
     * sub-children. Index 0 receives whichever team is picked in the team list.
     */
    private List<QZData> qzDatas = new ArrayList<>();
    /**
     * Read once in onCreateView; its first entry drives the preselected team, and more than one
     * entry makes the room list visible.
     */
    private List<QZData> bundleData;// 传递过来的数据
    /**
     * Argument key for the passed-in room list; onCreateView reads the same key as a literal.
     */
    public static final String MODEL = "model";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        if (getArguments() != null) {
            // 接受传递过来的数据
            if (getArguments().getSerializable("model") != null) {
                // The cast only checks for a List; an element of another type fails later, where
                // entries are read as QZData.
                bundleData = (List<QZData>) getArguments().getSerializable("model");
            }
        }
        // Both heights are read once so setTeamHeight can size the team ListView arithmetically
        // instead of measuring rows.
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.item_team_contact_height);
        footViewHeight = getResources().getDimensionPixelOffset(R.dimen.contact_footview_height);
        view = inflater.inflate(R.layout.contact_room, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        room = (ListView) view.findViewById(R.id.room);
        team = (ListView) view.findViewById(R.id.team);
        open = (CheckBox) view.findViewById(R.id.checked);
        syncOtherRoom = (ImageView) view.findViewById(R.id.sync_other_room);

        // The row around the checkbox and the sync icon share mAntiFastClickListener, which
        // dispatches on view id.
        view.findViewById(R.id.ll_checked).setOnClickListener(mAntiFastClickListener);
        // Checking "open" clears every team selection, so "open" and a picked team exclude each
        // other. Unchecking does nothing here, because the team-selection branches uncheck it
        // themselves.
        open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    for(int i = 0;i < list.size();i++){
                        list.get(i).setChecked(false);
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    open.setChecked(isChecked);
                }
            }
        });
        // A row with gid -1 switches between the collapsed eight-team view and the full list. Any
        // other row becomes the only checked team.
        team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position) != null && list.get(position).getGid() == -1) {
                    // Nine rows means collapsed (eight teams plus toggle), so the list expands to
                    // all teams plus the toggle; 12 teams go from 9 rows to 13. Any other count
                    // collapses back to eight plus the toggle.
                    if (list.size() == 9) {
                        list.clear();
                        list.addAll(allList);
                        list.add(new GroupData());
                    } else {
                        list.clear();
                        if (allList.size() > 8) {
                            list.addAll(allList.subList(0, 8));
                            list.add(new GroupData());
                        }
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    // The row count changed, so the fixed ListView height has to be recomputed.
                    setTeamHeight(list.size());
                } else {
                    // Single selection: every flag is cleared before the tapped row is set.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    list.get(position).setChecked(true);
                    // The first room always carries the team chosen in this list. This is
                    // skipped while qzDatas is not loaded.
                    if (!qzDatas.isEmpty()) {
                        qzDatas.get(0).setTeamName(list.get(position).getGroupName());
                        qzDatas.get(0).setTeamId(list.get(position).getGid());
                    }
                    mRoomAdapter.notifyDataSetChanged();
                    // A picked team ends the "open" state.
                    open.setChecked(false);
                    mTeamAdapter.notifyDataSetChanged();
                }
            }
        });

        // Opens ContactTeamFragment to choose this room's team. It is added on top of this
        // fragment and pushed on the back stack, so Back returns here.
        room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                ContactTeamFragment contactTeamFragment = new ContactTeamFragment();
                contactTeamFragment.setOnCheckedResultListener(new ContactTeamFragment.OnCheckedResultListener() {
                    @Override
                    public void onResult(GroupData data, int pos) {
                        qzDatas.get(pos).setTeamName(data.getGroupName());
                        qzDatas.get(pos).setTeamId(data.getGid());
                        qzDatas.get(pos).setChecked(true);
                        // Room 0 mirrors the team list, so the team whose gid matches becomes the
                        // only checked row there.
                        if (pos == 0) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setChecked(false);
                                if (list.get(i).getGid() == data.getGid()) {
                                    list.get(i).setChecked(true);
                                }
                            }
                            mTeamAdapter.notifyDataSetChanged();
                        }
                        ((ContactsGroupActivity) getActivity()).setTeamNavBar(mContext, true);
                        mRoomAdapter.notifyDataSetChanged();
                    }
                });

                Bundle bundle1 = new Bundle();
                bundle1.putInt("pos", position);
                // QZData has to be Serializable for this cast; the new fragment gets this room
                // object and its index.
                bundle1.putSerializable("model", (Serializable) qzDatas.get(position));
                contactTeamFragment.setArguments(bundle1);
                fragmentTransaction.add(R.id.fragment_container, contactTeamFragment);
                fragmentTransaction.addToBackStack(ContactTeamFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        });

        // Every later change to qzDatas and list is followed by notifyDataSetChanged rather than a
        // new adapter.
        mRoomAdapter = new ContactRoomAdapter(mContext, qzDatas);
        room.setAdapter(mRoomAdapter);
        mTeamAdapter = new ContactTeamAdapter(mContext, list);
        team.setAdapter(mTeamAdapter);

        // Keeps each room's checked flag in step with its row checkbox, and getQZDatas filters on
        // that flag.
        mRoomAdapter.setOnCheckedChangeListener(new ContactRoomAdapter.OnCheckedChangeListener() {
            @Override
            public void onChecked(int pos, boolean checked) {
                qzDatas.get(pos).setChecked(checked);
            }
        });

        // Same toggle and single-selection logic as the team row click, reached through a row's
        // checkbox instead.
        mTeamAdapter.setOnCheckedChangeListener(new ContactTeamAdapter.OnCheckedChangeListener() {
            @Override
            public void onChecked(int pos, boolean checked) {
                if (list.get(pos) != null && list.get(pos).getGid() == -1) {
                    if (list.size() == 9) {
                        list.clear();
                        list.addAll(allList);
                        list.add(new GroupData());
                    } else {
                        list.clear();
                        if (allList.size() > 8) {
                            list.addAll(allList.subList(0, 8));
                            list.add(new GroupData());
                        }
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    setTeamHeight(list.size());
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    list.get(pos).setChecked(true);
                    if (!qzDatas.isEmpty()) {
                        qzDatas.get(0).setTeamId(list.get(pos).getGid());
                        qzDatas.get(0).setTeamName(list.get(pos).getGroupName());
                    }
                    mRoomAdapter.notifyDataSetChanged();
                    open.setChecked(false);
                    mTeamAdapter.notifyDataSetChanged();
                }
            }
        });

        syncOtherRoom.setOnClickListener(mAntiFastClickListener);
        return view;
    }

    /**
     * Builds a new list of the rooms whose checked flag is set, in display order and children
     * included; the list is empty when none are checked.
     */
    public List<QZData> getQZDatas() {
        List<QZData> qzDataList = new ArrayList<>();
        for (int i = 0; i < qzDatas.size(); i++) {
            if (qzDatas.get(i).isChecked()) {
                qzDataList.add(qzDatas.get(i));
            }
        }
        return qzDataList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("Activity", "onActivityCreated");
        // Both responses arrive in onPostExecute on this fragment: GROUP fills the team lists and
        // QUANZI fills the rooms.
        MAsyncTask.invokeApi(
                new MAsyncTask.TaskMessage(0, false),
                ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_GET_GROUP_LIST30,
                null, this);
        // 获取圈子列表
        MAsyncTask.invokeApi(
                new MAsyncTask.TaskMessage(0, false),
                ESNConstants.InvokeRequestCategory.QUANZI,
                ESNConstants.RequestInterface.INVOKE_GET_QZ_LIST30,
                null, this);
        // Posted so the scroll back to the top runs after the view's pending work rather than
        // during this callback.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Debounced clicks for two views. The "open" row clears all teams and checks the box. The sync
     * icon hides or shows the room list and swaps its icon to match.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.ll_checked:
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    open.setChecked(true);
                    break;
                case R.id.sync_other_room:
                    if (room.getVisibility() == View.VISIBLE) {
                        room.setVisibility(View.GONE);
                        syncOtherRoom.setImageResource(R.drawable.setting_close);
                    } else {
                        syncOtherRoom.setImageResource(R.drawable.setting_open);
                        room.setVisibility(View.VISIBLE);
                    }
                    break;

            }

        }
    };
    private void TestData(){
        allList.add(new GroupData(1,"海贼王"));
        allList.add(new GroupData(2,"妖精的尾巴"));
        allList.add(new GroupData(3,"哈尔的移动城堡"));
        allList.add(new GroupData(4,"借东西的小人"));
        allList.add(new GroupData(5,"火影忍者"));
        allList.add(new GroupData(6,"龙猫"));
        allList.add(new GroupData(7,"幽灵公主"));
        allList.add(new GroupData(8,"千与千寻"));
        allList.add(new GroupData(9,"风之谷"));
        allList.add(new GroupData(10,"起风了"));
        allList.add(new GroupData(11,"起风了"));
        if(allList != null){
            list.clear();
            if(allList.size() > 8) {
                List<GroupData> subList = allList.subList(0,8);
                list.addAll(subList);
            }
        }
        if(allList.size() > 8){
            list.add(new GroupData());
        }

        List<QZData> data1 = new ArrayList<QZData>();
        data1.add(new QZData(3,"草帽","草帽",0,0,0,null,true,false));

        qzDatas.add(new QZData(1,"海贼王","海贼王",1,1,0,data1,false,true));
        for (int i = 0; i < data1.size(); i++) {
            QZData subData = data1.get(i);
            subData.setChild(true);
            qzDatas.add(subData);
        }
        qzDatas.add(new QZData(2,"妖精的尾巴","妖精的尾巴",1,0,1,null,false,false));
        if(bundleData != null && bundleData.size() > 0){
            QZData data = bundleData.get(0);
            for(int i = 0;i < allList.size();i++  ){
                if(data.getTeamId() == allList.get(i).getGid()){
                    allList.get(i).setChecked(true);
                    qzDatas.get(0).setTeamId(data.getTeamId());
                    qzDatas.get(0).setTeamName(data.getTeamName());
                    open.setChecked(false);
                    break;
                }else{
                    if(bundleData.size() > 1){
                        syncOtherRoom.setVisibility(View.VISIBLE);
                        room.setVisibility(View.VISIBLE);
                    }else{
                        syncOtherRoom.setVisibility(View.GONE);
                        room.setVisibility(View.GONE);
                    }
                }

            }
        }
        mTeamAdapter.notifyDataSetChanged();
        if(bundleData != null){
            for (int i = 0; i < bundleData.size(); i++) {
                for (int j = 0; j < qzDatas.size(); j++) {
                    if (bundleData.get(i).getQzId() == qzDatas.get(j).getQzId()) {
                        qzDatas.get(j).setChecked(true);
                        qzDatas.get(j).setTeamId(bundleData.get(i).getTeamId());
                        qzDatas.get(j).setTeamName(bundleData.get(i).getTeamName());
                    }
                }
            }
        }
        mRoomAdapter.notifyDataSetChanged();
        Util.setLVHeightWithCommonChildren(room);
        setTeamHeight(list.size());
    }

    /**
     * When a toggle row exists, the last row (the toggle) gets the footer height instead of
     * itemHeight; otherwise every row gets itemHeight. For example, 9 rows
     * with itemHeight 100px and footViewHeight 60px give 8 × 100 + 60 = 860px.
     */
    private void setTeamHeight(int listCount) {
        // allList, not listCount, decides whether the last row is the toggle; five teams in five
        // rows give 5 × itemHeight.
        int height = allList.size() > 8
                ? itemHeight * (listCount - 1) + footViewHeight
                : itemHeight * listCount;
        ViewGroup.LayoutParams params = team.getLayoutParams();
        params.height = height;
        team.setLayoutParams(params);
    }

    /**
     * Each case only replaces list contents when error_code is "0". Otherwise the previous
     * contents stay.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestType, String response) {
        super.onPostExecute(taskMessage, requestType, response);
        switch (requestType) {
            case INVOKE_GET_QZ_LIST30: {
                // The TypeToken tells the parser that the data field is a List of QZData.
                Jmodel jmodel = GsonUtils.getJmodel(response, new TypeToken<List<QZData>>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    List<QZData> data = (List<QZData>) jmodel.getData();
                    if (data != null) {
                        // Rebuilds the flat room list: each top-level room is followed by its
                        // sub-children flagged as children, and only the first top-level room
                        // starts checked.
                        qzDatas.clear();
                        for (int i = 0; i < data.size(); i++) {
                            qzDatas.add(data.get(i));
                            if (i == 0) {
                                qzDatas.get(0).setChecked(true);
                            }
                            List<QZData> subChildren = data.get(i).getSubChildren();
                            if (subChildren != null) {
                                for (int j = 0; j < subChildren.size(); j++) {
                                    QZData subData = subChildren.get(j);
                                    subData.setChild(true);
                                    qzDatas.add(subData);
                                }
                            }

                        }
                    }
                    // A passed room with a matching QzId is checked and takes the passed team. A
                    // passed team equal to any room's team is copied into room 0 and clears
                    // "open".
                    if(bundleData != null){
                        for (int i = 0; i < bundleData.size(); i++) {
                            for (int j = 0; j < qzDatas.size(); j++) {
                                if (bundleData.get(i).getQzId() == qzDatas.get(j).getQzId()) {
                                    qzDatas.get(j).setChecked(true);
                                    qzDatas.get(j).setTeamId(bundleData.get(i).getTeamId());
                                    qzDatas.get(j).setTeamName(bundleData.get(i).getTeamName());
                                }
                                if(bundleData.get(i).getTeamId() == qzDatas.get(j).getTeamId()){
                                    qzDatas.get(0).setTeamId(qzDatas.get(j).getTeamId());
                                    qzDatas.get(0).setTeamName(qzDatas.get(j).getTeamName());
                                    open.setChecked(false);
                                }
                            }
                        }
                        // More than one passed room shows the room list with the open icon; one
                        // room hides it.
                        if(bundleData.size() > 1){
                            syncOtherRoom.setImageResource(R.drawable.setting_open);
                            room.setVisibility(View.VISIBLE);
                        }else{
                            syncOtherRoom.setImageResource(R.drawable.setting_close);
                            room.setVisibility(View.GONE);
                        }
                    }

                }
                // Runs even on an error code, so the room list is redrawn and resized with
                // whatever it already held.
                mRoomAdapter.notifyDataSetChanged();
                Util.setLVHeightWithCommonChildren(room);
                break;
            }
            case INVOKE_GET_GROUP_LIST30: {
                Jmodel jmodel = GsonUtils.getJmodel(response, new TypeToken<List<GroupData>>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    List<GroupData> data = (List<GroupData>) jmodel.getData();
                    if (data != null) {
                        list.clear();
                        allList.clear();
                        // The collapsed list holds only the first eight teams. It holds every
                        // team when there are eight or fewer.
                        if (data.size() > 8) {
                            list.addAll(data.subList(0, 8));
                        } else {
                            list.addAll(data);
                        }
                        allList.addAll(data);
                    }
                    // The first passed room's team is pre-checked in allList. Because list shares
                    // these objects, the visible row shows the check when that team is among the
                    // first eight.
                    if(bundleData != null && bundleData.size() > 0){
                        QZData data2 = bundleData.get(0);
                        for(int i = 0;i < allList.size();i++  ){
                            if(data2.getTeamId() == allList.get(i).getGid()){
                                allList.get(i).setChecked(true);
                                break;
                            }
                        }
                    }
                    // More than eight teams needs the toggle row at the end; 12 teams give 8 + 1 =
                    // 9 rows.
                    if(allList.size() > 8){
                        list.add(new GroupData());
                    }
                    mTeamAdapter.notifyDataSetChanged();
                    setTeamHeight(list.size());
                }
                break;
            }
        }
    }
}
