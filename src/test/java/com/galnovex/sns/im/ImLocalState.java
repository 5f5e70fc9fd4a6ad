package com.galnovex.sns.im;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Test helper: the IM keeps its connection, preferences and database in singletons made with the
 * first application of the process; Robolectric makes a new application (a fresh device) for each
 * test, so these are ended and rebuilt on the current one.
 */
public final class ImLocalState {

    private ImLocalState() {
    }

    public static void reset() {
        // an earlier test's IM connection (to its own server) ends
        JUMPManager.getInstance().release();
        try {
            Constructor<YYIMPreferenceConfig> config = YYIMPreferenceConfig.class.getDeclaredConstructor();
            config.setAccessible(true);
            Field prefs = YYIMPreferenceConfig.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, config.newInstance());
            Field db = BaseSqLiteOpenHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            if (db.get(null) != null) {
                ((BaseSqLiteOpenHelper) db.get(null)).close();
            }
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
