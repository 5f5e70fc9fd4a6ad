/*
 * Decides whether a new chat message or to-do item should alert the user, and if so posts a system
 * notification while the app is in the background and plays vibration and sound through
 * notifyOnNewMsg. The two entry points, notifyChatMsg and notifyTodo, check global push settings,
 * per-chat mute flags, a daily quiet-hours window and silent mode. sendNotification and
 * sendTodoNotification then build the title and text and choose a notification id, and send posts
 * the result. The singleton keeps the posted ids for cancelNotificaton, a timestamp that throttles
 * alerts, and one reusable MediaPlayer that release frees. An optional listener can supply the
 * icon, title, text and tap intent, with fallbacks when it is absent or throws.
 */
package com.galnovex.sns.im.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息通知
 * 
 */
public class YYIMNotifier{
    
    
    /**
     * log tag
     */
    private static final String TAG = "YYIMNotifier";
    
    /**
     * 消息内容转换
     */
    private static final String[] NOTIFY_MESSAGE = {"发来一段文字", "[图片]", "[语音]", "[文件]", "[位置]", 
        "%1个联系人发来%2条消息", "[多图文消息]", "[单图文消息]", "[分享消息]", "[视频聊天消息]", "[自定义消息]","[红包]","[小视频]","[视频]","[荣耀红包]","[聊天记录]","[金豆雨]"
    };
    
    /**
     * Created eagerly when the class loads. The constructor reads the app context from YYIMChat
     * and the listener from YYIMChatManager settings, so both must be ready before this class is
     * first touched.
     */
    private static YYIMNotifier instance = new YYIMNotifier();
    
    /**
     * 获取消息通知的实例
     */
    public static synchronized YYIMNotifier getInstance(){
        return instance;
    }
    
    private Context appContext;
    
    private NotificationManager notificationManager;
    
    /**
     * Fixed id that cancelDefaultNotification removes each time a preview notification is posted.
     */
    private int DEFAULT_REQUEST_CODE = 6292872;
    
    /**
     * Ids of every notification posted by sendNotification and sendTodoNotification. A HashSet
     * keeps each id once, and nothing removes ids, so cancelNotificaton covers every one ever
     * recorded.
     */
    private Set<Integer> requestCodes = new HashSet<Integer>();
    
    /**
     * Epoch milliseconds of the last sound or vibration. It starts at 0, so the first
     * notifyOnNewMsg call always passes the 5-second check.
     */
    private long lastNotifiyTime;
    
    private String packageName;
    
    private String appName;
    
    private Vibrator vibrator = null;
    
    /**
     * Created lazily in prepare, reused for every tone, and freed and set back to null by release.
     */
    private MediaPlayer ringtone = null;
    
    /**
     * Read once in the constructor, so a listener registered in the settings after the singleton
     * exists is not picked up.
     */
    private YYMessageNotifyListener messageNotifyListener;
    
    private YYIMNotifier(){
        appContext = YYIMChat.getInstance().getAppContext();
        notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        messageNotifyListener = YYIMChatManager.getInstance().getYmSettings().getMessageNotifyListener();
        appName = (String)appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());// 获取应用名称
        packageName = appContext.getPackageName();
        vibrator = (Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    /**
     * 提醒待办
     */
    public synchronized void notifyTodo(YYTodoItem todoItem){
        // Alerts are allowed only when push is not turned off in the chat manager settings and
        // message reminders are on in YYIMSettings.
        boolean allowNotify = !YYIMChatManager.getInstance().getYmSettings().isNoPushMessage() && YYIMSettings.getInstance().isMessageRemind();
        boolean isAppOnForeground = JUMPHelper.isAppRunningForeground(appContext);// 判断应用是否运行在前台
        
        // 是否是免打扰时间
        boolean isNoDisturb = false;
        // The quiet-hours window is checked only when the no-interruption setting is enabled.
        if(YYIMSettings.getInstance().isNoInterrption()){
            if(isInNoDisturbTime()) isNoDisturb = true;
        }
        
        if(allowNotify && !isNoDisturb){
            // The system notification is skipped while the app is in the foreground, but the
            // vibration and sound below can still run.
            if(!isAppOnForeground){// 后台启动的时候才发送notification
                YYIMLogger.d(TAG, "send notification!");// 调用系统通知
                sendTodoNotification(todoItem);
            }
            // For to-do items the per-user alert switch is looked up with the logged-in user's id,
            // not with a sender.
            if(YYIMChatManager.getInstance().isUserMessageNotify(YYIMSessionManager.getInstance().getUserId())){
                notifyOnNewMsg();
            }
        }
    }
    
    /**
     * 消息通知
     */
    public synchronized void notifyChatMsg(YYMessage message){
        boolean allowNotify = !YYIMChatManager.getInstance().getYmSettings().isNoPushMessage() && YYIMSettings.getInstance().isMessageRemind();// 判断用户是否设置了允许提醒
        // Group mute is looked up by the sender id, which is the group for group messages.
        boolean isChatNoDisturb = YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(message.getFromId());  //群聊消息免打扰
        boolean isAT = false;  //是否有人@我
        if(null != message){
            isAT = message.isAT();
        }
        // An @-mention lifts only the group mute. Quiet hours, silent mode and the global settings
        // still apply.
        if(isAT){
            isChatNoDisturb = false;  //群聊有人@我，需通知提醒
        }
        boolean isChatNoDisturbPerson = YYIMChatManager.getInstance().IsChatMsgNoDistub(message.getFromId());  //单聊消息免打扰
        boolean isAppOnForeground = JUMPHelper.isAppRunningForeground(appContext);// 判断应用是否运行在前台
        // Passes the private-chat mute flag, which isSilenceMode uses to tell muted from unmuted
        // private chats.
        boolean isSilenceModel = isSilenceMode(message, isChatNoDisturbPerson);// 消息静默模式
        
        // 是否是免打扰时间
        boolean isNoDisturb = false;
        if(YYIMSettings.getInstance().isNoInterrption()){
            if(isInNoDisturbTime()) isNoDisturb = true;
        }
        
        //来自小优机器人的消息，不提示
        if(null != message && "xiaoyou_ai_bot_pre".equals(JUMPHelper.getBareId(message.getFromId()))){
            isNoDisturb = true;
        }
        
        
        // Private chats are held back by the per-person mute and group chats by the group mute.
        // For example, a muted group message with isAT true has isChatNoDisturb cleared above, so
        // it passes this test.
        if(allowNotify && !isNoDisturb && !isSilenceModel &&
                !(!message.isGroupChat() && isChatNoDisturbPerson) &&
                !(message.isGroupChat() && isChatNoDisturb)){
            if(!isAppOnForeground){// 后台启动的时候才发送notification
                YYIMLogger.d(TAG, "send notification!");// 调用系统通知
                sendNotification(message);
            }
            // The per-user alert switch is keyed by the other party: the sender for received
            // messages and the recipient otherwise.
            String msgNotifyBareId = message.getDirection() == YYMessage.DIRECTION_RECEIVE ? message.getFromId() : message.getToId();
            if(YYIMChatManager.getInstance().isUserMessageNotify(msgNotifyBareId)){
                notifyOnNewMsg();
            }
        }
    }
    
    /**
     * 判断是否是免打扰时间
     */
    private boolean isInNoDisturbTime(){
        // The start minute counts as inside the window and the end minute does not. All four
        // bounds are read fresh on every call.
        Calendar cal;
        int hour;
        int min;
        int startHour = YYIMSettings.getInstance().getNoInterrptionStartTimeH();
        int startMin = YYIMSettings.getInstance().getNoInterrptionStartTimeM();
        int endHour = YYIMSettings.getInstance().getNoInterrptionEndTimeH();
        int endMin = YYIMSettings.getInstance().getNoInterrptionEndTimeM();
        cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);
        // Equal start and end, for example 08:00 to 08:00, means the whole day is quiet.
        if(startHour == endHour && startMin == endMin){//起止时间相同，视为始终处于免打扰时间
            return true;
        }
        // The window does not cross midnight. With 09:30 to 18:00, the time 09:30 gives true,
        // while 18:00 and 09:29 give false.
        if(startHour <= endHour && !(startHour == endHour && startMin > endMin)){
            if(((hour > startHour) || (hour == startHour && min >= startMin)) && ((hour < endHour)
                    || (hour == endHour && min < endMin))){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            // The window crosses midnight, so either side of the boundary matches. With 22:00 to
            // 07:00, the times 23:15 and 06:59 give true, while 07:00 and 12:00 give false.
            if(((hour > startHour) || (hour == startHour && min >= startMin)) || ((hour < endHour)
                    || (hour == endHour && min < endMin))){
                return true;
            }
            else{
                return false;
            }
        }
    }
    
    /**
     * 判断是否静默模式
     */
    private boolean isSilenceMode(YYMessage message, boolean isChatNoDisturb){
        // The rules are checked in order and the first match wins. An @-mention in a group, an
        // unmuted private chat, or a followed sender never counts as silent. Every other case
        // follows the global silent-mode setting.
        boolean isSilenceMode = YYIMSettings.getInstance().isSilenceMode();
        if(message.getChat_type().equals("groupchat") && message.isAT()){  //群聊@非静默
            return false;
        }
        if(message.getChat_type().equals("chat") && !isChatNoDisturb){
            return false;
        }
        if(IMFollowManger.getInstance().isFollowed(message.getOppoId())){
            return false;
        }
        return isSilenceMode;
    }
    
    /**
     * 判断时间(nowH:nowM)早于参考时间，且时间(exceptH:exceptM)晚于参考时间
     * @param nowH 时
     * @param nowM 分
     * @param exceptH 时
     * @param exceptM 分
     * @param noInterrptionEndTimeH 参考时间(时)
     * @param noInterrptionStartTimeM 参考时间(分)
     */
    private boolean compileTime( int nowH, int nowM, int exceptH, int exceptM, int noInterrptionEndTimeH ,int noInterrptionStartTimeM ) {
        // True only when now is strictly before the reference and except is strictly after it.
        // With now 08:00, except 09:00 and reference 08:30 the result is true. A time equal to the
        // reference gives false on either side.
        if ((nowH < noInterrptionEndTimeH) || (nowH == noInterrptionEndTimeH
                && nowM < noInterrptionStartTimeM)) {
            if (exceptH > noInterrptionEndTimeH || (exceptH == noInterrptionEndTimeH
                    && exceptM > noInterrptionStartTimeM)){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * 发送待办事件自定义的通知
     * 
     * @param todoItem
     */
    @SuppressWarnings("deprecation")
    private void sendTodoNotification(YYTodoItem todoItem){
        try{
            String notifyTitle = appName;
            String notifyContent = "";
            int noticeId = 0;
            int newMsgCount = 0;
            // With preview on, the to-do text is shown and the to-do id becomes the notification
            // id, so a newer notification for the same item replaces the older one.
            if(YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()){
                notifyContent = "待办通知: " + todoItem.getContent();
                noticeId = todoItem.getId();
                requestCodes.add(noticeId);
                cancelDefaultNotification();
                // The launcher badge count is computed only for the one device maker this check
                // matches. Elsewhere it stays 0.
                if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                    newMsgCount = todoItem.getNewMessageCount();
                }
            }else{
                notifyContent = "您收到了一条新消息";
                // Without preview the id is the hash of the current time as a string, so each call
                // usually gets its own entry instead of replacing the last.
                noticeId = getRequestCode(String.valueOf(System.currentTimeMillis()));
                requestCodes.add(noticeId);
                if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                    newMsgCount = todoItem.getNewMessageCount();
                }
            }
            
            // A tap intent from the listener takes priority. Otherwise the app's launch intent is
            // used.
            Intent intent = getNotifiIntent(todoItem);
            if(null == intent){
                intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            send(notifyTitle, notifyContent, noticeId, intent, newMsgCount);// 发送消息通知
        }catch(Exception e){
            YYIMLogger.d(e.getMessage());
        }
    }
    
    /**
     * 发送非推送行的消息到系统通知栏
     * 
     * @param title
     * @param content
     * @param noticeId
     * @param responseIntent
     * @param newmsgcount
     */
    private void send(CharSequence title, CharSequence content, int noticeId, Intent responseIntent, int newmsgcount){
        try{
            Notification notification = null;
            // 创建拓展构建中心
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext).setSmallIcon(getIcon(), getIconLevel()).setWhen(System.currentTimeMillis()).setAutoCancel(true);// 设置状态栏图标
            
            // 构造通知启动的页面intent
            PendingIntent pendInt = PendingIntent.getActivity(appContext, noticeId, responseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(title);// 通知标题
            builder.setContentText(content);// 通知内容
            builder.setContentIntent(pendInt);// 设置intent
            notification = builder.build();
            
            // Reflection reaches a vendor field and method that are not part of the standard
            // Notification API. Any failure here lands in the catch before notify runs, so nothing
            // is posted.
            if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                // 小米机型通过反射设置桌面图标角标数
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, newmsgcount);
            }
            // Posting again with an existing id replaces that notification instead of adding a new
            // one.
            notificationManager.notify(noticeId, notification);// 发送通知
        }catch(Exception e){
            YYIMLogger.d(e.getMessage());
        }
    }
    
    /**
     * 发送自定义的通知（注意，发送通知前一定要保证系统的设置允许进行消息通知）
     * 
     * @param message
     */
    @SuppressWarnings("deprecation")
    private void sendNotification(YYMessage message){
        try{
            // The listener's title can be null, and each branch below then falls back to the app
            // name.
            String notifyTitle = getNotifiTitle(message);
            String notifyContent = "";
            int noticeId = 0;
            int newMsgCount = 0;
            if(YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()){
                String tips = "";
                // The text is prefixed with a sender label. Groups use the member looked up by
                // getOppoId, system chats use a fixed label, public accounts use the account name,
                // and other chats use the sender's name. If the lookup finds nothing, no prefix is
                // added.
                if(message.isGroupChat()){
                    YYUser user = YYIMChatManager.getInstance().queryUser(message.getOppoId());
                    if(user != null){
                        tips = user.getName() + ":";
                    }
                }else if(message.isSystemChat()){
                    tips = "系统消息:";
                }else if(message.isPubAccountChat()){
                    YYPubAccount pubAccount = YYIMChatManager.getInstance().queryPubAccount(message.getFromId());
                    if(pubAccount != null){
                        tips = pubAccount.getName() + ":";
                    }
                }else{// 单聊模式
                    YYUser user = YYIMChatManager.getInstance().queryUser(message.getFromId());
                    if(user != null){
                        tips = user.getName() + ":";
                    }
                }
                notifyTitle = TextUtils.isEmpty(notifyTitle) ? appName : notifyTitle;
                
                // When the listener supplies text, it replaces the whole content, including the
                // sender prefix.
                String text = getNotifiMessage(message);
                if(TextUtils.isEmpty(text)){
                    notifyContent += tips;
                    // Each type adds a fixed label from NOTIFY_MESSAGE or a title taken from the
                    // content. Any type not listed leaves only the prefix.
                    switch(message.getType()){
                        case YYMessage.CONTENT_TEXT:{
                            // Text messages with a business entity are told apart by extend type:
                            // two types map to labels 14 and 16, two others show the entity's
                            // from_name in brackets, and anything else shows the raw message text.
                            if(message.getChatContent().getYyAppBusinessEntity() !=null && !TextUtils.isEmpty(message.getChatContent().getYyAppBusinessEntity().getExtend_type()) && message.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourMessage")){
                                notifyContent += NOTIFY_MESSAGE[14];
                            }else if(message.getChatContent().getYyAppBusinessEntity() !=null && !TextUtils.isEmpty(message.getChatContent().getYyAppBusinessEntity().getExtend_type()) && message.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourRainMessage")){
                                notifyContent += NOTIFY_MESSAGE[16];
                            }else if(message.getChatContent().getYyAppBusinessEntity() !=null && !TextUtils.isEmpty(message.getChatContent().getYyAppBusinessEntity().getExtend_type()) && message.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourPublicMessage")){
                                notifyContent += genSummary(message.getChatContent().getYyAppBusinessEntity().getFrom_name());
                            }else if(message.getChatContent().getYyAppBusinessEntity() !=null && !TextUtils.isEmpty(message.getChatContent().getYyAppBusinessEntity().getExtend_type()) && message.getChatContent().getYyAppBusinessEntity().getExtend_type().equals("honourShareMessage")) {
                                notifyContent += genSummary(message.getChatContent().getYyAppBusinessEntity().getFrom_name());
                            }else{
                                notifyContent += message.getChatContent().getMessage();
                            }
                            break;
                        }
                        case YYMessage.CONTENT_IMAGE:{
                            notifyContent += NOTIFY_MESSAGE[1];
                            break;
                        }
                        case YYMessage.CONTENT_AUDIO:{
                            notifyContent += NOTIFY_MESSAGE[2];
                            break;
                        }
                        case YYMessage.CONTENT_FILE:{
                            notifyContent += NOTIFY_MESSAGE[3];
                            break;
                        }
                        case YYMessage.CONTENT_LOCATION:{
                            notifyContent += NOTIFY_MESSAGE[4];
                            break;
                        }
                        // A single mixed message shows its own title.
                        case YYMessage.CONTENT_SINGLE_MIXED:{// 单图文消息
                            notifyContent += message.getChatContent().getMessagePubContent().getTitle();
                            break;
                        }
                        case YYMessage.CONTENT_VOIP:{// 视频聊天消息
                            notifyContent += NOTIFY_MESSAGE[9];
                            break;
                        }
                        case YYMessage.CONTENT_SHARE:{
                            notifyContent += NOTIFY_MESSAGE[8];
                            break;
                        }
                        case YYMessage.CONTENT_CUSTOM:{
                            notifyContent += NOTIFY_MESSAGE[10];
                            break;
                        }
                        
                        case YYMessage.CONTENT_BATCH_MIXED:{// 多图文消息
                            // Only the first item with showCoverPic set adds its title. If no item
                            // has it, only the prefix remains.
                            List<YYMessagePubContent> album = new ArrayList<>();
                            album.addAll(message.getChatContent().getPubContentMap());
                            for(YYMessagePubContent messagePubContent : album){// 取第一条显示封面的图文标题
                                if(messagePubContent.isShowCoverPic()){
                                    notifyContent += messagePubContent.getTitle();
                                    break;
                                }
                            }
                            break;
                        }
                        // The red packet's own message is appended directly after label 11 when
                        // the entity is present.
                        case YYMessage.CONTENT_LUCKY_MONEY: {
                            notifyContent += NOTIFY_MESSAGE[11];
                            if(null != message.getChatContent() && null != message.getChatContent().getYyRedPacketEntity()){
                                notifyContent += message.getChatContent().getYyRedPacketEntity().getMessage();
                            }
                            break;
                        }
                        case YYMessage.CONTENT_MICROVIDEO:{
                            // isVideo chooses label 13 over label 12.
                            if(message.getChatContent().isVideo()){
                                notifyContent += NOTIFY_MESSAGE[13];
                            } else {
                                notifyContent += NOTIFY_MESSAGE[12];
                            }
                            break;
                        }
                        case YYMessage.CONTENT_COMBINED: {
                            notifyContent += NOTIFY_MESSAGE[15];
                            break;
                        }
                    }
                }else{
                    notifyContent = text;
                }
                // The id is the hash of the sender id, so each sender or group keeps one
                // notification that newer messages replace. Two messages from the same sender
                // produce the same id, and the second overwrites the first.
                noticeId = getRequestCode(message.getFromId());
                requestCodes.add(noticeId);
                cancelDefaultNotification();
                if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                    // The badge shows the unread count for this sender.
                    newMsgCount = YYIMChatManager.getInstance().getUnreadMsgsCount(message.getFromId());
                }
            }else{
                notifyTitle = TextUtils.isEmpty(notifyTitle) ? appName : notifyTitle;
                notifyContent = "您收到了一条新消息";
                // Without preview the content is generic and the id comes from the current time,
                // so notifications stack instead of replacing each other.
                noticeId = getRequestCode(String.valueOf(System.currentTimeMillis()));
                requestCodes.add(noticeId);
                if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                    newMsgCount = YYIMChatManager.getInstance().getUnreadMsgsCount(message.getFromId());
                }
            }
            
            // Falls back to the launch intent when the listener gives none.
            Intent intent = getNotifiIntent(message);// 如果有设定，则不使用默认
            if(null == intent){
                intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            send(notifyTitle, notifyContent, noticeId, intent, newMsgCount);// 发送消息通知
        }catch(Exception e){
            YYIMLogger.d(e.getMessage());
        }
    }
    
    /**
     * Returns 0 when there is no listener or the listener throws.
     */
    private int getIconLevel(){
        int ret = 0;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationIconLevel();
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * A 0 from the listener means no icon was chosen, so the app icon is used. The app icon is
     * also used when there is no listener or the listener throws.
     */
    private int getIcon(){
        int ret = 0;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationIcon();
                if(ret == 0){
                    ret = appContext.getApplicationInfo().icon;
                }
            }else{
                ret = appContext.getApplicationInfo().icon;
            }
        }catch(Exception e){
            YYIMLogger.d(e);
            ret = appContext.getApplicationInfo().icon;
        }
        return ret;
    }
    
    /**
     * Returns null when there is no listener or it throws. Callers then use the app name.
     */
    private String getNotifiTitle(YYMessage message){
        String ret = null;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationTitle(message);
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * Passes the person and message counts to the listener. Returns null when there is no listener
     * or it throws.
     */
    private String getNotifiTotal(YYMessage message, int personnum, int msgnum){
        String ret = null;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationTotal(message, personnum, msgnum);
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * A null or empty result makes sendNotification build the text itself.
     */
    private String getNotifiMessage(YYMessage message){
        String ret = null;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationMessage(message);
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * A null result makes the caller fall back to the launch intent.
     */
    private Intent getNotifiIntent(YYMessage message){
        Intent ret = null;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationResponse(message);
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * Overload for to-do items with the same null fallback.
     */
    private Intent getNotifiIntent(YYTodoItem todoItem){
        Intent ret = null;
        try{
            if(messageNotifyListener != null){
                ret = messageNotifyListener.getNotificationResponse(todoItem);
            }
        }catch(Exception e){
            YYIMLogger.d(e);
        }
        return ret;
    }
    
    /**
     * 对于新消息的通知，可设置震动和铃声。
     */
    @SuppressLint("MissingPermission")
    public void notifyOnNewMsg(){
        try{
            // Alerts are throttled to one per 5000 ms. Calls at 0, 3000 and 5000 ms alert at 0 and
            // 5000 ms. The skipped call does not move lastNotifiyTime.
            if(System.currentTimeMillis() - lastNotifiyTime >= 5000){
                lastNotifiyTime = System.currentTimeMillis();
                
                boolean vibrate = true;
                boolean playsound = true;
                AudioManager audiomanager;
                int ringerMode;
                audiomanager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
                ringerMode = audiomanager.getRingerMode();
                // Silent mode turns off both sound and vibration, vibrate mode allows only
                // vibration, and normal mode allows both. Any other mode keeps the defaults of
                // true.
                switch(ringerMode){
                    case AudioManager.RINGER_MODE_SILENT:
                        playsound = false;
                        vibrate = false;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        playsound = false;
                        vibrate = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        vibrate = true;
                        playsound = true;
                        break;
                    default:
                        break;
                }
                // Vibration also needs the user's new-message vibration setting.
                if(vibrate && YYIMChatManager.getInstance().getYmSettings().isNewmsgVibration()){
                    vibrator.vibrate(500);// 震动500毫秒
                }
                // An IOException from the player is caught below together with any other failure.
                prepare(playsound);
            }
        }catch(Exception e){
            YYIMLogger.d(TAG, e);
        }
    }
    
    /**
     * 取消所有通知
     */
    void cancelNotificaton(){
        if(notificationManager != null){
            // Cancels every id recorded so far. The set is not cleared here, so later calls cancel
            // the same ids again.
            for(int requestCode : requestCodes){
                notificationManager.cancel(requestCode);
            }
        }
    }
    
    /**
     * 播放新消息提示音
     * 
     * @param playsound
     */
    private void prepare(boolean playsound) throws IOException {
        // Sound needs both a ringer mode that allows it and the new-message ring setting.
        if (!playsound || !YYIMChatManager.getInstance().getYmSettings().isNewmsgRingmode()) {
            return;
        }

        if (ringtone == null) {
            ringtone = new MediaPlayer();
        }
        // A tone still playing from an earlier alert is stopped before the player is reused.
        if (ringtone.isPlaying()) {
            ringtone.stop();
        }
        
        Uri uri = YYIMChatManager.getInstance().getYmSettings().getNewmsgRingUri();
        // Uses the system default notification sound when no custom tone is set. If that is also
        // unavailable, nothing plays.
        if (uri == null) {
            // 未设置时使用系统默认提示音
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        if (uri == null) {
            YYIMLogger.d(TAG, "cant get ringtone");
            return;
        }
        
        // reset returns a used player to its idle state, which setDataSource requires. The stream
        // type must be set before prepare, and start must come after prepare.
        ringtone.reset();
        ringtone.setAudioStreamType(AudioManager.STREAM_RING);
        ringtone.setDataSource(appContext, uri);
        // prepare runs synchronously on the calling thread before playback starts.
        ringtone.prepare();
        ringtone.start();
    }
    
    /**
     * 释放资源
     */
    public void release(){
        if(ringtone != null){
            // Setting the field to null lets prepare create a fresh player the next time a tone
            // plays.
            ringtone.release();
            ringtone = null;
        }
    }
    
    /**
     * 消除消息生成的通知
     */
    void cancelDefaultNotification(){
        notificationManager.cancel(DEFAULT_REQUEST_CODE);
    }
    
    private int getRequestCode(String fromId){
        // The same sender id always gives the same notification id.
        return fromId.hashCode();
    }
    
    private String genSummary(String text){
        // Wraps the text in square brackets, for example "abc" becomes "[abc]".
        return "[" + text + "]";
    }
}
