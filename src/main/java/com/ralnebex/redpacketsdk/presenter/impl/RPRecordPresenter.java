/*
 * Loads pages of the send and receive record list through RecordListPresenter and routes each
 * result either to a list refresh or to an append. getRecordList stores the event tag before
 * querying, and both callbacks read it: tag 326 means refresh, which also passes the "head"
 * packet, and any other tag means load more.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPRecordContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.RecordListPresenter;

import java.util.ArrayList;
import java.util.Map;

/**
 * @描述:收发记录列表Presenter
 */

public class RPRecordPresenter extends BasePresenter<RPRecordContract.View> implements
        RecordListPresenter.RecordListView, RPRecordContract.Presenter<RPRecordContract.View> {

    private RecordListPresenter mRecordModel;
    /**
     * Read by both callbacks and set only by getRecordList; the constructor's eventTag goes to the
     * model alone.
     */
    private int mEventTag;

    public RPRecordPresenter(int eventTag) {
        mRecordModel = new RecordListPresenter(eventTag);
        mRecordModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mRecordModel.release();
    }

    @Override
    public void getRecordList(int eventTag, int type, int pageNo) {
        mEventTag = eventTag;
        // The tag is stored before the query so that the result callback sees it. A later call
        // made before the result arrives replaces it.
        mRecordModel.queryRecords(type, pageNo);
    }

    @Override
    public void onRecordListSuccess(Map<String, Object> data) {
        //326:刷新列表，其他:加载更多
        if (mEventTag == 326) {
            ArrayList<RedPacketInfo> packets = (ArrayList<RedPacketInfo>) data.get("list");
            RedPacketInfo type = (RedPacketInfo) data.get("head");
            PageInfo pageInfo = (PageInfo) data.get("page");
            mView.refreshListData(packets, type, pageInfo);
        } else {
            ArrayList<RedPacketInfo> packets = (ArrayList<RedPacketInfo>) data.get("list");
            PageInfo pageInfo = (PageInfo) data.get("page");
            mView.addMoreListData(packets, pageInfo);
        }
    }

    @Override
    public void onRecordListError(String code, String message) {
        if (mEventTag == 326) {
            // Errors report the tag as a string code: "326" for a refresh and "336" for any other
            // tag.
            mView.onLoadError(String.valueOf(326), message);
        } else {
            mView.onLoadError(String.valueOf(336), message);
        }
    }

}
