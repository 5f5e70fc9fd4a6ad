package com.galnovex.emm.data;

public interface YYDownloadWholeCallback {
}
