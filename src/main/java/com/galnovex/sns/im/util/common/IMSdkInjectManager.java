package com.galnovex.sns.im.util.common;

/**
 * What the app hands to the IM at start: its real version name.
 */
public class IMSdkInjectManager {

    /** Given by the app. */
    public interface Injection {
        String getVersionName();
    }

    private static final IMSdkInjectManager instance = new IMSdkInjectManager();

    private Injection injection;

    private IMSdkInjectManager() {
    }

    public static IMSdkInjectManager getInstance() {
        return instance;
    }

    public void init(Injection injection) {
        this.injection = injection;
    }

    public Injection getInjection() {
        return injection;
    }
}
