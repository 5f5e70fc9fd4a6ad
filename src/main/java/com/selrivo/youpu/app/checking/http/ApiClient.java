/*
 * Gives the attendance screens a single place to start their server calls. Each public method
 * turns a request object into its parameter string with getParam, wraps that string and a response
 * class in a RequestTask aimed at login_host, starts the task and returns a TaskHolder that
 * already holds it. The URL is the same for every method, so which server operation runs is
 * decided only by the parameter string. Results reach the caller later through the TaskCallback,
 * never as a return value.
 */
package com.selrivo.youpu.app.checking.http;

import com.selrivo.youpu.app.checking.http.request.RequestApprovlePendding;
import com.selrivo.youpu.app.checking.http.request.RequestDeleteLeaveRecord;
import com.selrivo.youpu.app.checking.http.request.RequestGetAbsenceDetails;
import com.selrivo.youpu.app.checking.http.request.RequestGetApprovalPendingList;
import com.selrivo.youpu.app.checking.http.request.RequestGetApprovedRecord;
import com.selrivo.youpu.app.checking.http.request.RequestGetAttendanceDetails;
import com.selrivo.youpu.app.checking.http.request.RequestGetClock;
import com.selrivo.youpu.app.checking.http.request.RequestGetLeader;
import com.selrivo.youpu.app.checking.http.request.RequestGetLegwork;
import com.selrivo.youpu.app.checking.http.request.RequestGetMyAbsenceList;
import com.selrivo.youpu.app.checking.http.request.RequestGetMyAttendance;
import com.selrivo.youpu.app.checking.http.request.RequestGetProcessedList;
import com.selrivo.youpu.app.checking.http.request.RequestGetRocal;
import com.selrivo.youpu.app.checking.http.request.RequestPMPGetSection;
import com.selrivo.youpu.app.checking.http.request.RequestPMPGetSignTypeList;
import com.selrivo.youpu.app.checking.http.request.RequestSignFlag;
import com.selrivo.youpu.app.checking.http.request.RequestSignIn;
import com.selrivo.youpu.app.checking.http.request.RequestSignRegisterRank;
import com.selrivo.youpu.app.checking.http.request.RequestUpRegister;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateAdsense;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateDayPatch;
import com.selrivo.youpu.app.checking.http.request.RequestUpdatePerRocal;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateRocal;
import com.selrivo.youpu.app.checking.http.response.ResponseDeleteLeaveRecord;
import com.selrivo.youpu.app.checking.http.response.ResponseGetAbsenceDetails;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovPendding;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovalPendingList;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovedRecord;
import com.selrivo.youpu.app.checking.http.response.ResponseGetAttendanceDetails;
import com.selrivo.youpu.app.checking.http.response.ResponseGetClock;
import com.selrivo.youpu.app.checking.http.response.ResponseGetLeader;
import com.selrivo.youpu.app.checking.http.response.ResponseGetLegwork;
import com.selrivo.youpu.app.checking.http.response.ResponseGetMyAbsenceList;
import com.selrivo.youpu.app.checking.http.response.ResponseGetMyAttendance;
import com.selrivo.youpu.app.checking.http.response.ResponseGetProcessedList;
import com.selrivo.youpu.app.checking.http.response.ResponseGetRocal;
import com.selrivo.youpu.app.checking.http.response.ResponsePMPGetSection;
import com.selrivo.youpu.app.checking.http.response.ResponsePMPGetSignTypeList;
import com.selrivo.youpu.app.checking.http.response.ResponseSignFlag;
import com.selrivo.youpu.app.checking.http.response.ResponseSignIn;
import com.selrivo.youpu.app.checking.http.response.ResponseSignRegisterRank;
import com.selrivo.youpu.app.checking.http.response.ResponseUpRegister;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateAdsense;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateDayPatch;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdatePerRocal;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateRocal;

public class ApiClient {
	
	// The attendance service host comes from the setting "checkin.server.url" when it is set.
	private final String login_host = System.getProperty("checkin.server.url", "http://signin.example") + "/ckesn/MobileService.ashx";
	/**
	 * Shared instance, read and replaced only by getInstance; its login_host is fixed at the
	 * moment it is built.
	 */
	private static ApiClient instance;
	
	public static ApiClient getInstance(){
		// a new client when the setting has changed since (each run points it at its own server)
		if(instance == null || !instance.login_host.startsWith(System.getProperty("checkin.server.url", "http://signin.example") + "/")){
			instance = new ApiClient();
		}
		return instance;
	}
	
	/**
	 * 获取审批中列表
	 * @param requestApprovePenddingList
	 * @param callback
	 * @return
	 */
	public TaskHolder requestApprovalPending(RequestApprovlePendding requestApprovePenddingList, 
			TaskCallback<ResponseGetApprovPendding> callback){
		// Each call gets its own holder and its own task, because an AsyncTask can be executed
		// only once.
		TaskHolder holder = new TaskHolder();
		
		// Request type 1 is not 0, 3 or 4, so ResultParser sends it as a POST; every method in
		// this class passes the same type.
		RequestTask<ResponseGetApprovPendding> task = new RequestTask<ResponseGetApprovPendding>(
				login_host,
				requestApprovePenddingList.getParam(),
				ResponseGetApprovPendding.class,
				1,
				callback);
		// The task is placed in the holder before it starts, so the holder the caller receives
		// already refers to the running task.
		holder.setTask(task);
		// execute must be called on the main thread. It runs the callback's onPreExecute there
		// before returning, while the network exchange and onPostExecute follow later.
		task.execute();
		return holder;
	}
	/**
	 * @param requestTime
	 * @param callback
	 * @return
	 */
	public TaskHolder requestClock(RequestGetClock requestTime, TaskCallback<ResponseGetClock> callback){
		TaskHolder holder = new TaskHolder();
		
		// getParam is evaluated here on the caller's thread and only the resulting string goes to
		// the task. Changing requestTime after this call therefore does not alter what is sent.
		RequestTask<ResponseGetClock> task = new RequestTask<ResponseGetClock>(
				login_host,
				requestTime.getParam(),
				ResponseGetClock.class,
				1,
				callback);
		holder.setTask(task);
		// The callback can receive null. ResultParser returns null when the response class has no
		// public constructor taking a JSONObject, or when the reply carries neither errno "1" nor
		// a result.
		task.execute();
		return holder;
	}
	
	/**
	 * 获取外勤列表
	 * @param requestLegwork
	 * @param callback
	 * @return
	 */
	public TaskHolder requestLegwork(RequestGetLegwork requestLegwork, TaskCallback<ResponseGetLegwork> callback){
		TaskHolder holder = new TaskHolder();
		
		// Only the response class is tied to the callback's type and nothing links it to the
		// request class. The pairing written in each method is what decides how the reply is
		// modelled.
		RequestTask<ResponseGetLegwork> task = new RequestTask<ResponseGetLegwork>(
				login_host,
				requestLegwork.getParam(),
				ResponseGetLegwork.class,
				1,
				callback);
		holder.setTask(task);
		// With AsyncTask's default serial executor, calls issued back to back run one after
		// another, so a slow request delays those started after it.
		task.execute();
		return holder;
	}
	
	/**
	 * 获取请假详情
	 * @param requestAbsence
	 * @param callback
	 * @return
	 */
	public TaskHolder requestAbsenceDetails(RequestGetAbsenceDetails requestAbsence, TaskCallback<ResponseGetAbsenceDetails> callback){
		TaskHolder holder = new TaskHolder();
		
		// ResultParser builds the ResponseGetAbsenceDetails reflectively, passing a JSONObject
		// that uses Data's status and message keys.
		RequestTask<ResponseGetAbsenceDetails> task = new RequestTask<ResponseGetAbsenceDetails>(
				login_host,
				requestAbsence.getParam(),
				ResponseGetAbsenceDetails.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取考勤详情
	 * @param requestAttendance
	 * @param callback
	 * @return
	 */
	public TaskHolder requestAttendanceDetails(RequestGetAttendanceDetails requestAttendance, TaskCallback<ResponseGetAttendanceDetails> callback){
		TaskHolder holder = new TaskHolder();
		
		// A reply with errno "1" yields a response whose isResponseOK is true. Any other errno
		// that comes with a result text yields status "0", with that text as the message.
		RequestTask<ResponseGetAttendanceDetails> task = new RequestTask<ResponseGetAttendanceDetails>(
				login_host,
				requestAttendance.getParam(),
				ResponseGetAttendanceDetails.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 我的考勤
	 * @param requestMyAttendance
	 * @param callback
	 * @return
	 */
	public TaskHolder requestMyAttendance(RequestGetMyAttendance requestMyAttendance, TaskCallback<ResponseGetMyAttendance> callback){
		TaskHolder holder = new TaskHolder();
		
		// The server's reply text is not parsed on this path; it reaches the response constructor
		// only as the message value.
		RequestTask<ResponseGetMyAttendance> task = new RequestTask<ResponseGetMyAttendance>(
				login_host,
				requestMyAttendance.getParam(),
				ResponseGetMyAttendance.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 删除请假记录
	 * @param requestDeleteLeaveRecord
	 * @param callback
	 * @return
	 */
	public TaskHolder requestDeleteLeaveRecord(RequestDeleteLeaveRecord requestDeleteLeaveRecord, TaskCallback<ResponseDeleteLeaveRecord> callback){
		TaskHolder holder = new TaskHolder();
		
		// RequestTask checks for a null callback, so passing null still sends the deletion and
		// simply drops the outcome.
		RequestTask<ResponseDeleteLeaveRecord> task = new RequestTask<ResponseDeleteLeaveRecord>(
				login_host,
				requestDeleteLeaveRecord.getParam(),
				ResponseDeleteLeaveRecord.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestUpdateDayPatch
	 * @param callback
	 * @return
	 */
	public TaskHolder requestUpdateDayPatch(RequestUpdateDayPatch requestUpdateDayPatch, TaskCallback<ResponseUpdateDayPatch> callback){
		TaskHolder holder = new TaskHolder();
		
		// ResponseUpdateDayPatch needs a public constructor taking a JSONObject, since
		// getConstructor finds only public constructors.
		RequestTask<ResponseUpdateDayPatch> task = new RequestTask<ResponseUpdateDayPatch>(
				login_host,
				requestUpdateDayPatch.getParam(),
				ResponseUpdateDayPatch.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 我的请假记录
	 * @param requestMyAbsenceList
	 * @param callback
	 * @return
	 */
	public TaskHolder requestMyAbsenceList(RequestGetMyAbsenceList requestMyAbsenceList, TaskCallback<ResponseGetMyAbsenceList> callback){
		TaskHolder holder = new TaskHolder();
		
		// onPostExecute runs on the main thread, so the callback receives the list there and can
		// touch views directly.
		RequestTask<ResponseGetMyAbsenceList> task = new RequestTask<ResponseGetMyAbsenceList>(
				login_host,
				requestMyAbsenceList.getParam(),
				ResponseGetMyAbsenceList.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 签到
	 * 
	 * @param requestSignIn
	 * @param callback
	 * @return
	 */
	public TaskHolder requestSignIn(RequestSignIn requestSignIn,
			TaskCallback<ResponseSignIn> callback) {
		TaskHolder holder = new TaskHolder();

		// Sign-in goes through the same endpoint and request type as the read-only queries; only
		// the parameter string from RequestSignIn distinguishes it.
		RequestTask<ResponseSignIn> task = new RequestTask<ResponseSignIn>(
				login_host, requestSignIn.getParam(), ResponseSignIn.class,
				1, callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 注册排名
	 * @param requestSignRegisterRank
	 * @param callback
	 * @return
	 */
	public TaskHolder requestSignRegisterRank(RequestSignRegisterRank requestSignRegisterRank, TaskCallback<ResponseSignRegisterRank> callback){
		TaskHolder holder = new TaskHolder();
		
		RequestTask<ResponseSignRegisterRank> task = new RequestTask<ResponseSignRegisterRank>(
				login_host,
				requestSignRegisterRank.getParam(),
				ResponseSignRegisterRank.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 注册
	 * @param requestUpRegister
	 * @param callback
	 * @return
	 */
	public TaskHolder requestUpRegister(RequestUpRegister requestUpRegister, TaskCallback<ResponseUpRegister> callback){
		TaskHolder holder = new TaskHolder();
		
		// Ignoring the returned holder does not stop the request; the started task runs on its
		// own.
		RequestTask<ResponseUpRegister> task = new RequestTask<ResponseUpRegister>(
				login_host,
				requestUpRegister.getParam(),
				ResponseUpRegister.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestUpdateAdsense
	 * @param callback
	 * @return
	 */
	public TaskHolder requestUpdateAdsense(RequestUpdateAdsense requestUpdateAdsense, TaskCallback<ResponseUpdateAdsense> callback){
		TaskHolder holder = new TaskHolder();
		
		// A null request object fails at getParam before any task is created, so none of the
		// callback's methods are invoked.
		RequestTask<ResponseUpdateAdsense> task = new RequestTask<ResponseUpdateAdsense>(
				login_host,
				requestUpdateAdsense.getParam(),
				ResponseUpdateAdsense.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取标志
	 * @param requestSignFlag
	 * @param callback
	 * @return
	 */
	public TaskHolder requestSignFlag(RequestSignFlag requestSignFlag, TaskCallback<ResponseSignFlag> callback){
		TaskHolder holder = new TaskHolder();
		
		// login_host is read from this instance. A caller that keeps an ApiClient reference
		// instead of calling getInstance again keeps using the old host after the setting changes.
		RequestTask<ResponseSignFlag> task = new RequestTask<ResponseSignFlag>(
				login_host,
				requestSignFlag.getParam(),
				ResponseSignFlag.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取领导
	 * @param requestLeader
	 * @param callback
	 * @return
	 */
	public TaskHolder requestLeader(RequestGetLeader requestLeader, TaskCallback<ResponseGetLeader> callback){
		TaskHolder holder = new TaskHolder();
		
		// ResultParser hands the parameter string, together with the UTF-8 charset name, to
		// HttpRequest.httpPost for this request type.
		RequestTask<ResponseGetLeader> task = new RequestTask<ResponseGetLeader>(
				login_host,
				requestLeader.getParam(),
				ResponseGetLeader.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取审批列表
	 * @param requestApprovalPendingList
	 * @param callback
	 * @return
	 */
	public TaskHolder requestApprovalPendingList(RequestGetApprovalPendingList requestApprovalPendingList, TaskCallback<ResponseGetApprovalPendingList> callback){
		TaskHolder holder = new TaskHolder();
		
		// Status "1" in the response is copied from errno, not read from the reply body. A body
		// that reports a failure therefore still yields isResponseOK true when errno is "1".
		RequestTask<ResponseGetApprovalPendingList> task = new RequestTask<ResponseGetApprovalPendingList>(
				login_host,
				requestApprovalPendingList.getParam(),
				ResponseGetApprovalPendingList.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取已处理
	 * @param requestProcessedList
	 * @param callback
	 * @return
	 */
	public TaskHolder requestProcessedList(RequestGetProcessedList requestProcessedList, TaskCallback<ResponseGetProcessedList> callback){
		TaskHolder holder = new TaskHolder();
		
		// When errno is "1" but result is missing, JSONObject.put with a null value leaves the
		// message key out. Data then falls back to an empty message.
		RequestTask<ResponseGetProcessedList> task = new RequestTask<ResponseGetProcessedList>(
				login_host,
				requestProcessedList.getParam(),
				ResponseGetProcessedList.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestUpdateRocal
	 * @param callback
	 * @return
	 */
	public TaskHolder requestUpdateRocal(RequestUpdateRocal requestUpdateRocal, TaskCallback<ResponseUpdateRocal> callback){
		TaskHolder holder = new TaskHolder();
		
		// RequestTask skips the exchange only when url or the response class is null; a null or
		// empty parameter string is still handed on.
		RequestTask<ResponseUpdateRocal> task = new RequestTask<ResponseUpdateRocal>(
				login_host,
				requestUpdateRocal.getParam(),
				ResponseUpdateRocal.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestGetRocal
	 * @param callback
	 * @return
	 */
	public TaskHolder requestGetRocal(RequestGetRocal requestGetRocal, TaskCallback<ResponseGetRocal> callback){
		TaskHolder holder = new TaskHolder();
		
		RequestTask<ResponseGetRocal> task = new RequestTask<ResponseGetRocal>(
				login_host,
				requestGetRocal.getParam(),
				ResponseGetRocal.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 获取已审批记录
	 * @param requestApprovedRecord
	 * @param callback
	 * @return
	 */
	public TaskHolder requestApprovedRecord(RequestGetApprovedRecord requestApprovedRecord, TaskCallback<ResponseGetApprovedRecord> callback){
		TaskHolder holder = new TaskHolder();
		
		// Holder and task are new per call, so two overlapping calls to this method each deliver
		// to their own callback.
		RequestTask<ResponseGetApprovedRecord> task = new RequestTask<ResponseGetApprovedRecord>(
				login_host,
				requestApprovedRecord.getParam(),
				ResponseGetApprovedRecord.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestUpdatePerRocal
	 * @param callback
	 * @return
	 */
	public TaskHolder requestUpdatePerRocal(RequestUpdatePerRocal requestUpdatePerRocal, TaskCallback<ResponseUpdatePerRocal> callback){
		TaskHolder holder = new TaskHolder();
		
		RequestTask<ResponseUpdatePerRocal> task = new RequestTask<ResponseUpdatePerRocal>(
				login_host,
				requestUpdatePerRocal.getParam(),
				ResponseUpdatePerRocal.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * 签到类型列表
	 * @param requestGetSignTypeList
	 * @param callback
	 * @return
	 */
	public TaskHolder requestSignTypeList(RequestPMPGetSignTypeList requestGetSignTypeList, TaskCallback<ResponsePMPGetSignTypeList> callback){
		TaskHolder holder = new TaskHolder();
		
		RequestTask<ResponsePMPGetSignTypeList> task = new RequestTask<ResponsePMPGetSignTypeList>(
				login_host,
				requestGetSignTypeList.getParam(),
				ResponsePMPGetSignTypeList.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	/**
	 * @param requestPMPGetSection
	 * @param callback
	 * @return
	 */
	public TaskHolder requestSection(RequestPMPGetSection requestPMPGetSection, TaskCallback<ResponsePMPGetSection> callback){
		TaskHolder holder = new TaskHolder();
		
		RequestTask<ResponsePMPGetSection> task = new RequestTask<ResponsePMPGetSection>(
				login_host,
				requestPMPGetSection.getParam(),
				ResponsePMPGetSection.class,
				1,
				callback);
		holder.setTask(task);
		task.execute();
		return holder;
	}
	
	
}
