package com.android.zhumu;

import us.zoom.sdk.StartMeetingOptions;

/**
 * 
 * 描述：会议开始选项类
 * <p>
 * 此类主要用于开始会议时候的选项，不需要在这里实现任何方法或变量，继承自 {@link us.zoom.sdk.StartMeetingOptions
 * StartMeetingOptions}
 */
public class StartMeetOptions extends StartMeetingOptions{

}
