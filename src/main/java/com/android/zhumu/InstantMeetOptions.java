package com.android.zhumu;

import us.zoom.sdk.InstantMeetingOptions;

/**
 * 
 * 描述：快速会议的选项类
 * <p>
 * 用于描述快速会议的创建的选项类,不需要在这里实现任何方法或变量，继承自 {@link us.zoom.sdk.InstantMeetingOptions
 * InstantMeetingOptions}
 */
public class InstantMeetOptions extends InstantMeetingOptions{

}
