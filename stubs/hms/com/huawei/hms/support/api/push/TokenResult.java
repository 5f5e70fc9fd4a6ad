// Stand-in for Huawei HMS SDK: push token request result.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final TokenResp tokenRes;

    public TokenResult(TokenResp tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }

    public static class TokenResp {
        private final String token;
        private final int retCode;

        public TokenResp(String token, int retCode) {
            this.token = token;
            this.retCode = retCode;
        }

        public String getToken() {
            return token;
        }

        public int getRetCode() {
            return retCode;
        }
    }
}
