package com.galnovex.sns.im.wallspace;

public interface WSUpdateListener {
}
