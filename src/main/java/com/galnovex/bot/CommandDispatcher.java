package com.galnovex.bot;

import android.content.Context;

import com.galnovex.bot.command.CommandHandler;
import com.galnovex.sns.im.core.manager.multiterminals.MultiTerminalsHandler;
import com.galnovex.sns.im.core.manager.multiterminals.OnCommandListener;
import com.galnovex.sns.im.entity.multiterminals.YYCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the commands that other terminals send to this phone over IM (YYCommand): each command
 * name goes to the handler registered for it; unknown names are dropped.
 */
public class CommandDispatcher implements OnCommandListener {
    private static CommandDispatcher instance;
    private final Map<String, CommandHandler> handlers = new HashMap<String, CommandHandler>();
    private Context context;

    public static synchronized CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    /** Starts listening for the IM's commands. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        MultiTerminalsHandler.getInstance().registerCommandListener(this);
    }

    public void registerHandler(String command, CommandHandler handler) {
        synchronized (handlers) {
            handlers.put(command, handler);
        }
    }

    @Override
    public void onCommand(YYCommand command) {
        dispatch(command.getCommand(), command.getParams());
    }

    /** True when a handler took the command. */
    public boolean dispatch(String command, String params) {
        CommandHandler handler;
        synchronized (handlers) {
            handler = handlers.get(command);
        }
        if (handler == null || context == null) {
            return false;
        }
        JSONObject json;
        try {
            json = params == null || params.length() == 0 ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return false;
        }
        handler.handle(context, json);
        return true;
    }
}
