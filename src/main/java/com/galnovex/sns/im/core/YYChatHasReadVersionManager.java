/*
 * Lazily created singleton, built on the first getInstance call through the holder class, that
 * keeps an in-memory read version for each chat and receiver pair; the key is the two ids
 * concatenated, so "a" and "bc" give "abc".
 */
package com.galnovex.sns.im.core;

import java.util.HashMap;

public class YYChatHasReadVersionManager {
    private HashMap<String,Long> versionMap;
    private final long DEFAULT_READ_SENT_VERSION=-1;
    
    private YYChatHasReadVersionManager() {
        versionMap=new HashMap<String, Long>();
    }

    public static YYChatHasReadVersionManager getInstance() {
        return InnerClass.mInstance;
    }

    private static class InnerClass {
        public final static YYChatHasReadVersionManager mInstance = new YYChatHasReadVersionManager();
    }

    public long getHasReadVersion(String chatId,String recieveId){
        long hasReadVersion=DEFAULT_READ_SENT_VERSION;
        try {
            // When no entry exists, get returns null and unboxing it throws NullPointerException;
            // the catch then leaves the default of -1 as the result.
            hasReadVersion=versionMap.get(chatId+recieveId);
        }catch (Exception e){

        }
        return hasReadVersion;
    }

    public void setHasReadVersion(String chatId,String recieveId,long versionValue){
        try {
            versionMap.put(chatId+recieveId,versionValue);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 清除对应某个人的已读版本
     */
    public void clearHasRead(String oppositeChatId,String fromId){
        try {
            versionMap.remove(oppositeChatId+fromId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
