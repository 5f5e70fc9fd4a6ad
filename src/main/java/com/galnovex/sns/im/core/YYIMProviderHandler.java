package com.galnovex.sns.im.core;

import com.galnovex.sns.im.provider.ChatGroupMemberProvider;
import com.galnovex.sns.im.provider.ChatGroupProvider;
import com.galnovex.sns.im.provider.EsnApiProvider;
import com.galnovex.sns.im.provider.IChatGroupMemberProvider;
import com.galnovex.sns.im.provider.IChatGroupProvider;
import com.galnovex.sns.im.provider.IESNApiProvider;
import com.galnovex.sns.im.provider.IRosterProvider;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.sns.im.provider.IUserProvider;
import com.galnovex.sns.im.provider.RosterProvider;
import com.galnovex.sns.im.provider.UserProvider;

/**
 * Holds the providers the IM works through; the app registers its own token and ESN providers,
 * the others default to the IM's.
 */
public class YYIMProviderHandler {

    private static YYIMProviderHandler instance = new YYIMProviderHandler();

    private ITokenProvider tokenProvider;
    private IESNApiProvider esnApiProvider;
    private IUserProvider userProvider;
    private IRosterProvider rosterProvider;
    private IChatGroupProvider chatGroupProvider;
    private IChatGroupMemberProvider chatGroupMemberProvider;

    private YYIMProviderHandler() {
    }

    public static YYIMProviderHandler getInstance() {
        return instance;
    }

    public void registerTokenProvider(ITokenProvider provider) {
        this.tokenProvider = provider;
    }

    public ITokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public void registerEsnApiProvider(IESNApiProvider provider) {
        this.esnApiProvider = provider;
    }

    public synchronized IESNApiProvider getEsnApiProvider() {
        if (esnApiProvider == null) {
            esnApiProvider = new EsnApiProvider();
        }
        return esnApiProvider;
    }

    public synchronized IUserProvider getUserProvider() {
        if (userProvider == null) {
            userProvider = new UserProvider();
        }
        return userProvider;
    }

    public synchronized IRosterProvider getRosterProvider() {
        if (rosterProvider == null) {
            rosterProvider = new RosterProvider();
        }
        return rosterProvider;
    }

    public synchronized IChatGroupProvider getChatGroupProvider() {
        if (chatGroupProvider == null) {
            chatGroupProvider = new ChatGroupProvider();
        }
        return chatGroupProvider;
    }

    public synchronized IChatGroupMemberProvider getChatGroupMemberProvider() {
        if (chatGroupMemberProvider == null) {
            chatGroupMemberProvider = new ChatGroupMemberProvider();
        }
        return chatGroupMemberProvider;
    }
}
