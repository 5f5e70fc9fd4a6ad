// Stand-in for Umeng social SDK (obfuscated name): an SSO handler that answers activity results.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class d extends UMSsoHandler {
    protected d(SHARE_MEDIA platform, int requestCode) {
        super(platform, requestCode);
    }
}
