package com.galnovex.sns.im.log;

/**
 * A place the IM log goes to.
 */
public interface ILogger {

    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
