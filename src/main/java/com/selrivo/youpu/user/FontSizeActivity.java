/*
 * Shows a font-size setting screen: a SetTextSizeView slider sits above a list of sample chat
 * messages drawn by ChatAdapter. The sample messages are built once in init and never change. When
 * the slider reports a point, the point is stored under the cache key "esn_font_size" and the
 * adapter is told its data changed, so every preview row is bound again.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.view.SetTextSizeView;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 字体大小
 */
public class FontSizeActivity extends SimpleTopbarActivity implements SetTextSizeView.OnPointResultListener {

    private ListView       listView;
    private ChatAdapter    adapter;
    private SetTextSizeView fontSetView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_font_size);

        listView = (ListView) findViewById(R.id.listView);
        fontSetView = (SetTextSizeView)findViewById(R.id.font_set);
        // The activity itself receives the slider's results; they arrive in onPointResult.
        fontSetView.setOnPointResultListener(this);

        adapter = new ChatAdapter(this);
        listView.setAdapter(adapter);

        // The three sample messages are handed over once here; later slider moves only rebind
        // these same rows.
        adapter.updateData(buildMessages());
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.font_size);
    }

    /**
     * Builds three sample messages for the preview. The first is built with "IM" as the id. The
     * other two are built with the current user's id, then get "IM" as sender and counterpart and
     * direction DIRECTION_RECEIVE.
     */
    private List<YYMessage> buildMessages() {
        List<YYMessage> result = new ArrayList<>();
        YYMessage message = YYMessage.buildSendMessage("IM", new YYMessageContent(getString(R.string.font_size_tip1), YYMessage.CONTENT_TEXT), "chat");
        message.setStatus(2);
        result.add(message);

        YYMessageContent content = new YYMessageContent(getString(R.string.font_size_tip2), YYMessage.CONTENT_TEXT);
        YYMessage message2 = YYMessage.buildSendMessage(YYIMSessionManager.getInstance().getUserId(), content, "chat");
        message2.setFromId("IM");
        message2.setOppoId("IM");
        message2.setDirection(YYMessage.DIRECTION_RECEIVE);
        message2.setStatus(2);
        result.add(message2);

        YYMessageContent content2 = new YYMessageContent(getString(R.string.font_size_tip3), YYMessage.CONTENT_TEXT);
        YYMessage message3 = YYMessage.buildSendMessage(YYIMSessionManager.getInstance().getUserId(), content2, "chat");
        message3.setFromId("IM");
        message3.setOppoId("IM");
        message3.setDirection(YYMessage.DIRECTION_RECEIVE);
        message3.setStatus(2);
        result.add(message3);
        return result;
    }

    @Override
    public void onPointResult(int point) {
        // The point is stored as a decimal string, e.g. point 3 is stored as "3". The notify call
        // then rebinds all rows of the unchanged message list.
        CacheUtil.newInstance(this).put("esn_font_size", String.valueOf(point));
        adapter.notifyDataSetChanged();
    }
}
