package com.galnovex.sns.im.util.message;

public interface YYMessageNotifyListener {
}
