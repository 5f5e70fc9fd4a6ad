package com.selrivo.youpu.cache2;

import com.selrivo.youpu.constant.UrlConfig;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies the server environment to the addresses of the outside services (UrlConfig): when the
 * server setting (system property ESNUrlConstants.SERVER_URL_PROPERTY) is given, every address of
 * UrlConfig keeps its path but goes to that server.
 */
public class ThirdPartyConfigInitializer {

    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/]+");

    public static void applyEnvironmentConfig() {
        String server = System.getProperty(ESNUrlConstants.SERVER_URL_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            return;
        }
        String base = ESNUrlConstants.URL_INVOKE_PREFIX;
        for (Field field : UrlConfig.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) {
                continue;
            }
            try {
                String value = (String) field.get(null);
                Matcher m = value == null ? null : ORIGIN.matcher(value);
                if (m != null && m.find()) {
                    field.set(null, base + value.substring(m.end()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
