package com.galnovex.ai.xiaoyoulibrary.chatItem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageSink;
import com.galnovex.sns.im.entity.YYMessage;

/**
 * Base for chat row items. It holds the context and resolves the message sink used by subclasses.
 */
public abstract class ChatItemBase {

    protected ChatMessageSink adapter;
    /**
     * Starts at -1 until a subclass assigns a position.
     */
    protected int position = -1;
    private Context context;
    protected Object owner;

    public ChatItemBase(Context context) {
        this.context = context;
    }

    public abstract void bind(RecyclerView.ViewHolder holder, YYMessage message);

    /** The row view of text, weather and calendar items. */
    public View inflateView(ViewGroup parent) {
        return createView(parent);
    }

    /** The row view of person, cook and question items. */
    public View createView(ViewGroup parent) {
        return null;
    }

    /**
     * Whether hints lack the "text[link](intent)" shape and so are shown as plain text.
     */
    protected static boolean isPlainHint(String hints) {
        return hints.indexOf("[") < 0 || hints.indexOf("]") < hints.indexOf("[")
                || hints.indexOf("(") < 0 || hints.indexOf(")") < hints.indexOf("(");
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * When an owner is set it is used as the sink. Otherwise the context must be an
     * XYAIChatActivityNew, or the cast throws ClassCastException.
     */
    public void initAdapter(){
        if(owner != null){
            adapter = (ChatMessageSink)owner;
        }else {
            XYAIChatActivityNew activity = (XYAIChatActivityNew) this.context;
            adapter = activity.getChatSession();
        }
    }
}
