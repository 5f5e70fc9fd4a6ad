package com.android.zhumu;

import us.zoom.sdk.JoinMeetingOptions;

/**
 * 
 * 描述：加入会议的选项类
 * <p>
 * 此类主要用于定义加入会议时候的选项，不需要在这里实现任何方法或变量，继承自 {@link us.zoom.sdk.JoinMeetingOptions
 * JoinMeetingOptions}
 */
public class JoinMeetOptions  extends JoinMeetingOptions{
}
