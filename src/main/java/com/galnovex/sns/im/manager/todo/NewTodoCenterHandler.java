package com.galnovex.sns.im.manager.todo;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.YYIMDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办Handler
 */
public class NewTodoCenterHandler extends PacketHandler {
    /**
     * Status value that the rest handler writes into the cancel request body.
     */
    public final static int TODO_STATUS_CANCEL = 11;
    private static final NewTodoCenterHandler instance = new NewTodoCenterHandler();

    private NewToDoCenterRestHandler centerRestHandler;

    private NewTodoCenterHandler() {
        centerRestHandler = new NewToDoCenterRestHandler();
    }

    public static NewTodoCenterHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {

    }

    @Override
    public void cancelMonitor() {

    }

    // 取消待办
    public void cancelTodoItem(String todoId, YYIMCallBack<YYTodoCancel> callBack) {
        // The rest call takes a list, so the single id becomes a one-element list; a null id still
        // produces a list of size one.
        List<String> todoIds = new ArrayList<>();
        todoIds.add(todoId);
        centerRestHandler.cancelTodoItem(todoIds, callBack);
    }

    public List<YYTodoItem> getTodoItems(String userId, int userType, int page, int size) {
        // page and size are passed to the database query unchanged.
        return YYIMDBUtil.getTodoItems(userId, userType, page, size);
    }

    /**
     * 从本地数据库中获取未读待办数
     */
    public int getUnReadTodoNum() {
        return YYIMDBUtil.getUnReadTodo();
    }


}
