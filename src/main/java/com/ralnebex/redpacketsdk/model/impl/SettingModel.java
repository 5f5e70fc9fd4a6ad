package com.ralnebex.redpacketsdk.model.impl;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.SettingHelper;

/**
 * 获取关于红包的设置的Presenter
 */

public class SettingModel extends BasePresenter2<SettingModel.SettingView> {
  /**
   * This is the only settings request shown with a callback. The updateSettings methods in other
   * presenters post without one.
   */
  public void fetchSettings() {
    SettingHelper settingHelper = new SettingHelper();
    settingHelper.setCallback(new SettingCallback());
    settingHelper.get("https://api.redpacket.example/api/hongbao/settings");
  }

  public interface SettingView {
    void onSettingSuccess(String[] settings);

    void onSettingError(String code, String msg);
  }

  /**
   * Typed as RPValueCallback<String[]>, so onSuccess needs no cast, unlike the raw callbacks
   * elsewhere.
   */
  private class SettingCallback implements RPValueCallback<String[]> {

    @Override
    public void onSuccess(String[] data) {
      handleSuccess(data);
    }

    public void handleSuccess(String[] data) {
      if (!isViewDetached()) view.onSettingSuccess(data);
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) view.onSettingError(code, msg);
    }
  }
}
