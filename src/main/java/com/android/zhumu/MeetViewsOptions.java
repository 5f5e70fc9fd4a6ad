package com.android.zhumu;

import us.zoom.sdk.MeetingViewsOptions;

/**
 * 
 * 描述：会议界面的选项类
 * <p>
 * 此类主要用于会议的界面选项，不需要在这里实现任何方法或变量，继承自 {@link us.zoom.sdk.MeetingViewsOptions
 * MeetingViewsOptions}
 */
public class MeetViewsOptions extends MeetingViewsOptions{

}
