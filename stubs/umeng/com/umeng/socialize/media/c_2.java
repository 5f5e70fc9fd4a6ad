// Stand-in for Umeng social SDK (obfuscated name): QQ share content.
package com.umeng.socialize.media;

public class c_2 extends SimpleShareContent {
}
