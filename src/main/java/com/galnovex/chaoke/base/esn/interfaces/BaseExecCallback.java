/*
 * Declares the shared integer status codes for callback results. General outcomes use 0 to 5, and
 * HTTP-related outcomes start at 101.
 */
package com.galnovex.chaoke.base.esn.interfaces;

public interface BaseExecCallback {

	/**
	 * 回调结果状态值定义
	 * 
	 */
	public interface Status {
		/**
		 * 未知错误
		 */
		int UNKNOWN = 0;
		/**
		 * 执行成功
		 */
		int OK = 1;
		/**
		 * 参数无效
		 */
		int PARAM_INVALID = 2;
		/**
		 * 无网络
		 */
		int NET_INVALID = 3;
		/**
		 * 查询结果为空
		 */
		int RESULT_IS_EMPTY = 4;
		/**
		 * 请求失败
		 */
		int REQUEST_FAILED = 5;
		
		/**
		 * http重定向
		 */
		int HTTP_REDIRECT = 101;
		/**
		 * HTTP outcome codes run consecutively from 101, kept apart from the general range.
		 */
		int HTTP_NOT_MODIFIED = 102;
		int HTTP_REQUEST_ERROR = 103;
		int HTTP_SERVER_ERROR = 104;
		
	}
}
