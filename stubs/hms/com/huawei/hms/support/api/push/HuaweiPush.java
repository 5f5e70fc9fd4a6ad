// Stand-in for Huawei HMS SDK: push API; without a connected client no token is issued.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");

    public static class HuaweiPushApi {
        private static final int ERROR_NOT_CONNECTED = 907122030;

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            int code = client != null && client.isConnected() ? 0 : ERROR_NOT_CONNECTED;
            return new PendingResult<TokenResult>(new TokenResult(new TokenResult.TokenResp(null, code)));
        }

        public static void deleteToken(HuaweiApiClient client, String token) throws PushException {
            if (client == null || !client.isConnected()) {
                throw new PushException("client not connected");
            }
        }
    }
}
