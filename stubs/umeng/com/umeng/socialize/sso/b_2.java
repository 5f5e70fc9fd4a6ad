// Stand-in for Umeng social SDK (obfuscated name): Sina weibo SSO handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class b_2 extends d {
    public b_2() {
        super(SHARE_MEDIA.SINA, 5659);
    }
}
