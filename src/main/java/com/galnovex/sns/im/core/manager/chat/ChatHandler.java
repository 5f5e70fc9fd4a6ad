/*
 * Singleton facade for chat features. It passes media listing and media search straight to a
 * ChatRestHandler. It also estimates how far the server clock is from the local clock and saves
 * that offset in YYIMSettings. The clock estimate runs on the rest handler's thread pool, so the
 * offset appears in settings some time after getServerDiffLoacalTime returns. monitor and
 * cancelMonitor do nothing here.
 */
package com.galnovex.sns.im.core.manager.chat;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;

public class ChatHandler extends PacketHandler {

    private static ChatHandler instance = new ChatHandler();

    private ChatRestHandler chatRestHandler = new ChatRestHandler();

    public void getChatMedias(String id, MediaType mediaType, int start, int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        chatRestHandler.getChatMedias(id, mediaType, start, size, yyimCallBack);
    }

    public void searchChatMedia(String id, MediaType mediaType, String key, int start, int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        chatRestHandler.searchChatMedia(id, mediaType, key, start, size, yyimCallBack);
    }

    @Override
    public void monitor() {

    }

    @Override
    public void cancelMonitor() {

    }

    private ChatHandler() {
    }

    public void getServerDiffLoacalTime() {
        // The server time request is blocking, so it runs on the pool instead of the caller's
        // thread.
        chatRestHandler.getPool().execute(new Runnable() {

            @Override
            public void run() {
                long serverTime;
                long start;
                long end;
                // Keeps one offset per attempt, used only when no attempt returns quickly.
                long[] diffs = new long[3];
                for (int i = 0; i < 3; i++) {
                    start = System.currentTimeMillis();
                    serverTime = chatRestHandler.getServerDiffLoacalTime();
                    // A negative value means the request failed. The whole estimate is dropped and
                    // the stored offset stays as it was.
                    if (serverTime < 0) {
                        return;
                    }

                    end = System.currentTimeMillis();
                    // The server time is taken to be the local midpoint of the round trip.
                    // Example: start 1000, end 1040, serverTime 5020 gives a midpoint of 1020 and
                    // an offset of 4000.
                    diffs[i] = serverTime - (end + start) / 2;
                    // If the round trip took under 50 ms, the midpoint is close enough. That
                    // single sample is stored and no more attempts are made.
                    if (end - start < 50) {
                        YYIMSettings.getInstance().setServerDiffLoacalTime(serverTime - (end + start) / 2);
                        return;
                    }

                }
                // If all three round trips took 50 ms or more, the integer mean of the three
                // offsets is stored.
                YYIMSettings.getInstance().setServerDiffLoacalTime((diffs[0] + diffs[1] + diffs[2]) / 3);
            }
        });
    }

    public static ChatHandler getInstance() {
        return instance;
    }
}
