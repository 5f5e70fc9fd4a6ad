package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.api.TokenHelper;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

/**
 * 向红包场景的的服务端请求红包的token的presenter
 */

public class RPTokenPresenter2 extends BasePresenter2<RPTokenPresenter2.RPTokenView> {
  public void requestRPToken(TokenData data) {
    TokenHelper tokenHelper = new TokenHelper();
    tokenHelper.setCallback(new RPTokenCallback2());
    String url = null;
    // Only these two authMethod values choose a token URL. In both cases the body comes from
    // getAuthParams(data).
    if (data.authMethod.equals("AUTH_METHOD_EASE_MOB")) {
      url = "https://api.redpacket.example/token/easemob";
    } else if (data.authMethod.equals("AUTH_METHOD_YTX")) {
      url = "https://api.redpacket.example/token/ronglian";
    }
    tokenHelper.postForm(url, ApiUrlBuilder.getInstance().getAuthParams(data));
  }

  public interface RPTokenView {
    void onRPTokenSuccess(String json);

    void onRPTokenError(String code, String msg);
  }

  /**
   * Public, unlike the other callbacks, but it still checks isViewDetached before calling the
   * view.
   */
  public class RPTokenCallback2 implements RPValueCallback {
    @Override
    public void onSuccess(Object data) {
      handleSuccess((String) data);
    }

    public void handleSuccess(String data) {
      if (!isViewDetached()) {
        view.onRPTokenSuccess(data);
      }
    }

    @Override
    public void onError(String code, String msg) {
      if (!isViewDetached()) {
        view.onRPTokenError(code, msg);
      }
    }
  }
}
