package com.android.zhumu;

/**
 * 描述：Meeting服务中的状态的描述
 */
public class ZhuMuStatus {
	
	/**
	 * ZMSDK 错误码
	 */
	public static class ZMError{
		/**
		 * 成功
		 */
		public final static int  ZM_ERROR_SUCCESS = 0;
		/**
		 * 参数错误
		 */
		public final static int  ZM_ERROR_INVALID_ARGUMENTS =1;
		
		/**
		 * app认证错误
		 */
		public final static int  ZM_ERROR_ILLEGAL_APP_KEY_OR_SECRET =2;
		
		/**
		 * 网络不可用
		 */
		public final static int  ZM_ERROR_NETWORK_UNAVAILABLE =3;
		
		/**
		 * 设备不被支持
		 */
		public final static int  ZM_ERROR_DEVICE_NOT_SUPPORTED =99;
		
		/**
		 * 未知的错误
		 */
		public final static int  ZM_ERROR_UNKNOWN =100;
		
	}
	/**
	 * 描述：会议的服务的错误码的定义
	 */
	public static class MeetingError{
		/**
		 * 无错误
		 */
		public final static int MEETING_ERROR_SUCCESS = 0;
		/**
		 * 会议号有误
		 */
		public final static int MEETING_ERROR_INCORRECT_MEETING_NUMBER =1;
		/**
		 * 超时的错误
		 */
		public final static int MEETING_ERROR_TIMEOUT = 2;
		/**
		 * 网络不可用的错误
		 */
		public final static int MEETING_ERROR_NETWORK_UNAVAILABLE =3;
		/**
		 * 客户端不兼容
		 */
		public final static int MEETING_ERROR_CLIENT_INCOMPATIBLE =4;
		
		/**
		 * 传递参数有误
		 */
		public final static int MEETING_ERROR_INVALID_ARGUMENTS =99;
		/**
		 * 未知的错误
		 */
		public final static int MEETING_ERROR_UNKNOWN = 100;
		
	}
	
	/**
	 * 描述：一些会议状态的定义
	 */
	public static class MeetingStatus{
		/**
		 * 空闲状态
		 */
		public final static int MEETING_STATUS_IDLE = 0;
		/**
		 * 连接中
		 */
		public final static int MEETING_STATUS_CONNECTING = 1;
		/**
		 * 会议中
		 */
		public final static int MEETING_STATUS_INPROGRESS = 2;
		/**
		 * 未知状态
		 */
		public final static int MEETING_STATUS_UNKNOWN = 100;
	}
	
	/**
	 * 描述：相关的旋转定义
	 */
	public static class VideoRotationAction{
		/**
		 * 0度
		 */
		public static final int VIDEO_ROTATION_ACTION_0 = 0;
		/**
		 * 顺时针90度
		 */
		public static final int VIDEO_ROTATION_ACTION_CLOCK90 = 1;
		/**
		 * 顺时针180度
		 */
		public static final int VIDEO_ROTATION_ACTION_CLOCK180 = 2;
		/**
		 * 逆时针90度
		 */
		public static final int VIDEO_ROTATION_ACTION_ANTI_CLOCK90 = 3;
	}

	/**
	 * 描述：服务相关的事件的定义
	 */
	public static class MeetingEvent
	{
		/**
		 * 未连接状态
		 */
		public final static int MEETING_DISCONNECTED = 0;
		/**
		 * 正在连接
		 */
		public final static int MEETING_CONNECTING = 1;
		/**
		 * 已经连接成功
		 */
		public final static int MEETING_CONNECTED = 2;
		/**
		 * 连接失败
		 */
		public final static int MEETING_CONNECT_FAILED = 3;
	}

	/**
	 * 描述：关于会议的服务类型定义，和启动会议方法相关
	 */
	public static class MeetingService
	{
		/**
		 * 单点登录用户
		 */
		public final static int USER_TYPE_SSO = 101;
		/**
		 * zoom用户
		 */
		public final static int USER_TYPE_ZOOM = 100;
		/**
		 * 第三方的api的用户
		 */
		public final static int USER_TYPE_API_USER = 99;
	}

}
