/*
 * Posts registration parameters built from a TokenData to the token-signing endpoint. The raw
 * string result, or an error code and message, goes to the attached view. Each request gets its
 * own helper and callback, so overlapping calls share no state.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.AuthTokenHelper;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

/**
 * 获取用户token的presenter
 */

public class AuthTokenPresenter extends BasePresenter2<AuthTokenPresenter.AuthTokenView> {
  public void requestAuthToken(TokenData data) {
    AuthTokenHelper authTokenHelper = new AuthTokenHelper();
    authTokenHelper.setCallback(new AuthTokenCallback());
    authTokenHelper.postForm("https://api.redpacket.example/token/sign",
        ApiUrlBuilder.getInstance().getRegisterParams(data));
  }

  public interface AuthTokenView {
    void onAuthTokenSuccess(String json);

    void onAuthTokenError(String code, String msg);
  }

  /**
   * Non-static so it can read the presenter's view and detached state. Success data is cast to
   * String, so the helper must deliver a String. Attachment is checked when the reply arrives, not
   * when the request is made.
   */
  private class AuthTokenCallback implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onAuthTokenSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onAuthTokenError(code, msg);
      }
    }
  }
}
