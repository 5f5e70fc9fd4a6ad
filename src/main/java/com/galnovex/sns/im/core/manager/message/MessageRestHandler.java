package com.galnovex.sns.im.core.manager.message;

public class MessageRestHandler {
}
