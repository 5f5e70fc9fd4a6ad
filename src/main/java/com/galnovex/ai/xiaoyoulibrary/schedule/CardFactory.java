/*
 * Builds a card from a plugin id. Five built-in ids are matched case-insensitively. Any other id
 * is treated as a class name and instantiated reflectively through a public constructor taking an
 * Activity. The four-argument overload creates the card this way and binds data to it when data is
 * present.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.app.Activity;

import com.galnovex.ai.xiaoyoulibrary.XiaoYouException;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

/**
 * 卡片工厂
 * 负责创建不同类型的卡片
 */
public class CardFactory {
    
    public static Card create(Activity ctx, String pluginId, ResultCallback2 callback2) throws XiaoYouException {
        Card ret = null;
        // Lowercasing lets "Schedule" and "SCHEDULE" both select ScheduleCard; a null id throws
        // NullPointerException here.
        switch (pluginId.toLowerCase()) {
            case "schedule":
                ret = new ScheduleCard(ctx, callback2);
                break;
            case "person":
                ret = new PersonCard(ctx, callback2);
                break;
            case "weather":
                // WeatherLabel is built from the activity alone and gets no callback.
                ret = new WeatherLabel(ctx);
                break;
            case "news":
                ret = new NewsCard(ctx, callback2);
                break;
            case "cook":
                ret = new CookCard(ctx, callback2);
                break;
            default:
                // Reflection failures are only printed. A missing class, a missing constructor, a
                // constructor that throws, or a class that isn't a Card all end in the
                // XiaoYouException below.
                try {
                    // The id is used as given rather than lowercased, because class names are
                    // case-sensitive.
                    Class<?> clazz = Class.forName(pluginId);
                    Constructor<?> constructor = clazz.getConstructor(Activity.class);
                    Object plugin = constructor.newInstance(ctx);
                    if (plugin instanceof Card) {
                        ret = (Card) plugin;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret == null) {
                    throw new XiaoYouException("未支持的插件类型 - " + pluginId);
                }
        }
        return ret;
    }
    
    /**
     * 创建卡片，data不为空时绑定到卡片上
     */
    public static Card create(Activity ctx, String pluginId, JSONObject data, ResultCallback2 callback2) throws XiaoYouException {
        Card ret = create(ctx, pluginId, callback2);
        // With null data the card stays unbound, showing only what createView produced.
        if (data != null) {
            ret.bind(data, callback2);
        }
        return ret;
    }
}
