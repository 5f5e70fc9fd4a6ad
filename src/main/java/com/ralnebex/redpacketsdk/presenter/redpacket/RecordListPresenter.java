/*
 * Pages through red packet records. The type fixed at construction picks which task and URL serve
 * every query, and both kinds reply through the same callback as a map to the view.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.RecordListTask;
import com.ralnebex.redpacketsdk.api.RecordPageTask;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

import java.util.Map;

public class RecordListPresenter extends BasePresenter2<RecordListPresenter.RecordListView> {
  /**
   * Set once in the constructor and never changed, so one presenter always queries the same list.
   */
  private int type;

  public RecordListPresenter(int type) {
    this.type = type;
  }

  public void queryRecords(int pageIndex, int pageCount) {
    // 类型为316时查询收到的记录，否则查询发出的记录
    if (type == 316) {
      RecordListTask receiveRecordTask = new RecordListTask();
      receiveRecordTask.setCallback(new RecordListCallback());
      receiveRecordTask.get(ApiUrlBuilder.getInstance().getReceivedUrl(pageIndex, pageCount));
    } else {
      RecordPageTask sentRecordTask = new RecordPageTask();
      sentRecordTask.setCallback(new RecordListCallback());
      sentRecordTask.get(ApiUrlBuilder.getInstance().getSentUrl(pageIndex, pageCount));
    }
  }

  public interface RecordListView {
    void onRecordListSuccess(Map<String, Object> map);

    void onRecordListError(String code, String msg);
  }

  private class RecordListCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      // Both tasks must deliver a Map<String, Object>, since one callback class serves both.
      handleSuccess((Map<String, Object>) data);
    }

    public void handleSuccess(Map<String, Object> data) {
      if (!isViewDetached()) view.onRecordListSuccess(data);
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) view.onRecordListError(code, msg);
    }
  }
}
