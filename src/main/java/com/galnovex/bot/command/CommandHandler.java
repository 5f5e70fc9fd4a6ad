package com.galnovex.bot.command;

import android.content.Context;

import org.json.JSONObject;

/**
 * Carries out one kind of CommandDispatcher command.
 */
public interface CommandHandler {
    void handle(Context context, JSONObject params);
}
