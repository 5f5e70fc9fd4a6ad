package com.galnovex.chaoke.base.esn.log;

/**
 * Where EsnLogger writes its lines.
 */
public interface ILogger {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
