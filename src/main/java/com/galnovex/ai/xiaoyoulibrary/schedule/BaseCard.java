/*
 * Base for cards that build one view lazily and render either a JSON object or a chat message into
 * it. Each bind stores its input in a field and then calls the matching abstract render method
 * with the cached view. Subclasses therefore only supply view creation and the two render steps.
 * The activity passed to the constructor is kept for subclasses to inflate layouts and start
 * screens.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.app.Activity;
import android.view.View;

import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONObject;

public abstract class BaseCard implements Card {
    
    protected JSONObject data = null;
    protected YYMessage message = null;
    protected Activity activity = null;
    protected View view = null;
    
    public BaseCard(Activity ctx) {
        if (ctx == null) {
            // This throws Error rather than an Exception subclass, so a caller's catch of
            // Exception does not intercept it.
            throw new Error("ctx is null");
        }
        activity = ctx;
    }
    
    @Override
    public void bind(JSONObject data, ResultCallback2 cb) {
        this.data = data;
        renderData(getView(), getData(), cb);
    }
    
    public void bind(YYMessage m, ResultCallback2 cb) {
        this.message = m;
        renderMessage(getView(), getMessage(), cb);
    }
    
    public YYMessage getMessage() {
        return this.message;
    }
    
    public JSONObject getData() {
        return this.data;
    }
    
    @Override
    public View getView() {
        // The view is created on first access only, so repeated binds render into the same view
        // instance.
        if (view == null) {
            view = createView();
        }
        return view;
    }
    
    public abstract View createView();
    
    public abstract void renderMessage(View view, YYMessage m, ResultCallback2 cb);
    
    public abstract void renderData(View view, JSONObject data, ResultCallback2 cb);
}
