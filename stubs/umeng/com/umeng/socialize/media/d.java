// Stand-in for Umeng social SDK (obfuscated name): QQ zone share content.
package com.umeng.socialize.media;

public class d extends SimpleShareContent {
}
