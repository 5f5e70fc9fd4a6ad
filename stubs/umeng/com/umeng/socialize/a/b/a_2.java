// Stand-in for Umeng social SDK (obfuscated name): WeChat moments share content.
package com.umeng.socialize.a.b;

import com.umeng.socialize.media.SimpleShareContent;

public class a_2 extends SimpleShareContent {
}
