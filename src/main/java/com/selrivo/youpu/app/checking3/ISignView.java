/*
 * Lets sign fragments drive their host activity's token, step, loading flag, title and remind
 * icon.
 */
package com.selrivo.youpu.app.checking3;

public interface ISignView {
    void setToken(String token);
    String getToken();
    void setStep(int step);
    void setLoading(boolean loading);
    boolean isLoading();

    void setTitle(int titleId);

    boolean isAutoSignEnabled();

    void setRemindIconVisible(boolean visible);
}
