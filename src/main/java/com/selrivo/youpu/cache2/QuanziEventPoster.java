/*
 * Posts the given circle object on the default EventBus, delivering it to whatever subscribers are
 * registered for its type.
 */
package com.selrivo.youpu.cache2;

import com.galnovex.chaoke.base.esn.vo.Quanzi;

import de.greenrobot.event.EventBus;

/**
 * 
 * 通过EventBus发布圈子事件。
 *
 */
public class QuanziEventPoster {

	public static void postQuanzi(Quanzi quanzi){
		EventBus.getDefault().post(quanzi);
	}
}
