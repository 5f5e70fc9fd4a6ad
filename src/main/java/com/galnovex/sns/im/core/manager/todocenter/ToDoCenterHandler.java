package com.galnovex.sns.im.core.manager.todocenter;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.todocenter.YYToDoList;
import com.galnovex.sns.im.entity.todocenter.YYTodoHistory;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.entity.todocenter.YYTodoReadedResult;
import com.galnovex.sns.im.entity.todocenter.YYTodoType;
import com.galnovex.sns.im.util.CacheUtil;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Handler of TodoCenter
 */
public class ToDoCenterHandler extends PacketHandler {

    /**
     * Eager singleton; the private constructor creates the one rest handler that every request
     * from this class shares.
     */
    public static final ToDoCenterHandler instance = new ToDoCenterHandler();
    private ToDoCenterRestHandler centerRestHandler;

    private ToDoCenterHandler() {
         centerRestHandler = new ToDoCenterRestHandler();
    }

    public static ToDoCenterHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
    }

    @Override
    public void cancelMonitor() {
    }

    /**
     * 同步增量代办数据
     */
    public void getTodoIncrementalData() {
        // Only onSuccess is overridden in both nested callbacks, so a failed list or type request
        // stops the chain here with no effect on the cache. The database write runs on the thread
        // that delivers the response, not on the pool used by the other methods.
        centerRestHandler.getTodoIncrementalData(YYIMSettings.getInstance().getTodoIncrementalTs(),
                new YYIMSimpleCallBack<YYToDoList>() {
                    @Override
                    public void onSuccess(YYToDoList yyToDoList) {
                        YYIMChatDBUtil.batchUpdateOrInsertTodoData(yyToDoList);
                        getTodoType(new YYIMSimpleCallBack<YYTodoType>() {
                            @Override
                            public void onSuccess(final YYTodoType yyTodoType) {
                                updateTab(yyTodoType);
                            }
                        });
                    }
                });
    }

    /**
     * A null type or null result leaves the previously cached tab list in place. The result is
     * cast to Serializable for the cache, so a non-serializable runtime type fails here with
     * ClassCastException.
     */
    private void updateTab(YYTodoType yyTodoType) {
        if (yyTodoType == null || yyTodoType.getResult() == null) {
            return;
        }
        CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).put(
                JUMPHelper.getTagByUserMark("todo_tab"),
                (Serializable) yyTodoType.getResult());

    }

    /**
     * 从服务端获取历史数据
     *
     * @param pageNum
     */
    public void getTodoHistoryData(
            long todoIncrementalTs,
            int pageNum,
            int todoState,
            final YYIMCallBack<YYTodoHistory> callBack) {
        // The pageNum argument is sent in the rest handler's pageSize slot.
        centerRestHandler.getTodoHistoryData(
                todoIncrementalTs,
                pageNum,
                todoState,
                new YYIMSimpleCallBack<YYTodoHistory>() {
                    @Override
                    public void onSuccess(final YYTodoHistory yyTodoHistory) {
                        // The write runs on a pool thread, and callBack.onSuccess is called on
                        // that same thread only after batchUpdateOrInsertTodoData returns. A
                        // caller that re-queries from onSuccess therefore sees the new rows.
                        CommonThreadPoolExecutor.getInstance().execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        YYIMChatDBUtil.batchUpdateOrInsertTodoData(yyTodoHistory);
                                        if(callBack!=null){
                                            callBack.onSuccess(yyTodoHistory);
                                        }
                                    }
                                }
                        );


                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Both rest-layer failures reach the caller unchanged: code -1 for a
                        // transport failure and the original code for a token failure.
                        if (callBack != null) {
                            callBack.onError(errorCode, msg);
                        }
                    }
                });
    }

    /**
     * 获取代办类型
     *
     * @param callBack
     */
    public void getTodoType(final YYIMCallBack<YYTodoType> callBack) {
        // Only success is relayed; a failed type request never reaches callBack.
        centerRestHandler.getTodoType(new YYIMSimpleCallBack<YYTodoType>() {
            @Override
            public void onSuccess(YYTodoType yyTodoType) {
                if (callBack != null)
                    callBack.onSuccess(yyTodoType);
            }
        });
    }


    /**
     * 获取tab中的所有类型
     *
     * @return 代办类型
     */
    public List<String> getTodoTypes() {
        // Reads the value that updateTab stores under the same per-user key.
        return JUMPHelper.safeParseList(CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).getAsObject(JUMPHelper.getTagByUserMark("todo_tab")));
    }

    /**
     * 从数据库中获取数据
     *
     * @param keyword
     * @param offset
     * @param pageSize
     * @return
     */
    public List<YYTodoItem> getTodoItems(String keyword, int offset, int pageSize, int readState) {
        List<YYTodoItem> yyToDoItems = YYIMChatDBUtil.getTodoItems(keyword, offset, pageSize, readState);
        return yyToDoItems;
    }

    /**
     * 从数据库中获取最新的待办
     *
     * @param todoCount
     * @param newToDoCount
     * @return
     */
    public YYTodoItem getLastTodoItemFromDb(int todoCount, int newToDoCount) {
        YYTodoItem yyTodoItem = null;
        // The first row of this unread query (readState 0) is taken as the latest item.
        List<YYTodoItem> noreadToDoItems = getTodoItems("", 0, -1, 0);
        if (noreadToDoItems != null && noreadToDoItems.size() > 0) {
            yyTodoItem = noreadToDoItems.get(0);
            if (newToDoCount > 0) {
                yyTodoItem.setExtendValue("newCount", newToDoCount);
            }
            if (todoCount > 0) {
                yyTodoItem.setExtendValue("todoCount", todoCount < noreadToDoItems.size() ? noreadToDoItems.size() : todoCount);
            }
        } else {
            // With no rows, an empty item is returned rather than null.
            yyTodoItem = new YYTodoItem();
        }
        return yyTodoItem;
    }

    /**
     * 从缓存中获取最新的待办
     */
    public YYTodoItem getLastTodoItem() {
        // Nothing in this class writes this key, so the cached object comes from elsewhere. It is
        // cast directly to YYTodoItem.
        Object lastObject = CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).getAsObject("last_todo_item" + YYIMSessionManager.getInstance().getUserId());
        if (lastObject != null) {
            return (YYTodoItem) lastObject;
        } else {
            return null;
        }
    }


    /**
     * 查看是否有待办
     */
    public boolean hasTodoItem() {
        // Any non-null result from the database counts as having a to-do.
        return YYIMChatDBUtil.getLastTodoItems() != null;
    }

    /**
     * 根据关键字进行查询
     *
     * @param keyword
     * @return
     */
    public List<YYTodoItem> getTodoItemsByKey(String keyword, int limit) {
        return YYIMChatDBUtil.getTodoItems(keyword, limit);
    }


    /**
     * 发送已读
     *
     * @param callback
     */
    public void sendTodoReaded(final YYIMCallBack<YYTodoReadedResult> callback) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The item is read before the batch update, so its read state is the state from
                // before marking. All local items up to its creation time are marked read, but the
                // server is told only if that newest item was unread. If the item was already
                // read, or no item exists, callback is never invoked.
                YYTodoItem yyTodoItem = YYIMChatDBUtil.getTodoOfMaxTs();// 持有的最新的待办
                if (yyTodoItem != null) {
                    YYIMChatDBUtil.batchUpdateTodoReadStates(yyTodoItem.getCreateTime(), true);
                    if(yyTodoItem.getReadState()==0)
                    centerRestHandler.sendTodoReaded(yyTodoItem.getCreateTime(), callback);
                }
            }
        });
    }

    /**
     * 签收已读
     */
    public void sendItemTodoReaded(final YYTodoItem todoItem, String signToken) {
        // Uses the caller's signToken instead of the session token. On success, the item is saved
        // as passed in; its fields are not changed here. Failures are ignored.
        centerRestHandler.signOneReaded(todoItem.getQzId(), todoItem.getAppId(), todoItem.getUserId(), todoItem.getBusinessKey(), signToken,
                new YYIMSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        //更新当前代办为已读
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (todoItem != null) {
                                    YYIMChatDBUtil.UpdateOrInsertTodoItem(todoItem);
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
    }

    /**
     * rest 同步增量代办数据
     *
     * @param signToken
     */
    public void getTodoIncrementalDataNew(String app,String signToken, final YYIMCallBack<Boolean> yyimCallBack) {
        // Storing the list and starting the type refresh both happen on a pool thread.
        // yyimCallBack receives true right after the type request is issued, before the tab cache
        // is updated. A failed sync never reaches yyimCallBack.
        centerRestHandler.getTodoIncrementalDataNew(app, YYIMSettings.getInstance().getTodoIncrementalTs(),
                signToken, new YYIMSimpleCallBack<YYToDoList>() {
                    @Override
                    public void onSuccess(final YYToDoList yyToDoList) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                YYIMChatDBUtil.batchUpdateOrInsertTodoData(yyToDoList);
                                //更新tab
                                getTodoType(new YYIMSimpleCallBack<YYTodoType>() {
                                    @Override
                                    public void onSuccess(final YYTodoType yyTodoType) {
                                        updateTab(yyTodoType);
                                    }
                                });
                                if(yyimCallBack!=null)
                                    yyimCallBack.onSuccess(true);
                            }
                        });
                    }
                });
    }

}
