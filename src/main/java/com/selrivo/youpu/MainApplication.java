package com.selrivo.youpu;

/**
 * Another name for the application under which some screens reach its static context and main
 * handler (getContext, getMainHandler come from ESNBaseApplication); it adds nothing.
 */
public class MainApplication extends YouPuApplication {
}
