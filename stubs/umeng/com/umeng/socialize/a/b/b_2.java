// Stand-in for Umeng social SDK (obfuscated name): WeChat share content.
package com.umeng.socialize.a.b;

import com.umeng.socialize.media.SimpleShareContent;

public class b_2 extends SimpleShareContent {
}
