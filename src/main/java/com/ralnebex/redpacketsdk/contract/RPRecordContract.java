package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface RPRecordContract {
    interface View {
        void refreshListData(ArrayList<RedPacketInfo> packets, RedPacketInfo summary, PageInfo pageInfo);

        void addMoreListData(ArrayList<RedPacketInfo> packets, PageInfo pageInfo);

        void onLoadError(String eventTag, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void getRecordList(int eventTag, int offset, int length);
    }
}
