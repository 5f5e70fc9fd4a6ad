package com.galnovex.sns.im.core.manager.muc;

public class ChatGroupRestHandler {
}
