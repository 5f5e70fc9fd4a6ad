/*
 * An empty subclass of a_2 that inherits all of its behavior from that class.
 */
package com.selrivo.youpu.wxapi;

import com.umeng.socialize.a.d.a_2;

public class WXEntryActivity extends a_2 {
    
}
