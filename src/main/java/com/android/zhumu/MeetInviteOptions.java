package com.android.zhumu;

import us.zoom.sdk.InviteOptions;

/**
 * 
 * 描述：会议邀请的选项类
 * <p>
 * 此类主要用于会议的邀请选项，不需要在这里实现任何方法或变量，继承自 {@link us.zoom.sdk.InviteOptions
 * InviteOptions}
 */
public class MeetInviteOptions extends InviteOptions{
}
