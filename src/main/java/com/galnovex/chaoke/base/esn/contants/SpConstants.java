package com.galnovex.chaoke.base.esn.contants;

/**
 * SharedPreferences keys.
 */
public class SpConstants {

    public static class AdvertKey {
        /** The start advert's image was downloaded. */
        public static final String ISDOWNLOADSUCCESS = "advert_is_download_success";
        /** The start advert was requested successfully. */
        public static final String REQUESTSUCCESS = "advert_request_success";
    }
}
