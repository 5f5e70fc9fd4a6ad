package com.galnovex.sns.im.core.manager.voip;

public interface YYVoipListener {
}
