package com.live;

/**
 * The live setting screen's resource ids.
 */
public class AppRes {
    public static final class LayoutRes {
        public static final int activity_live_setting = R.layout.activity_live_setting;
    }

    public static final class IdRes2 {
        public static final int nav_bar = R.id.nav_bar;
        public static final int nav_left_bt = R.id.nav_left_bt;
        public static final int url = R.id.url;
        public static final int rate = R.id.rate;
        public static final int rg1 = R.id.rg1;
        public static final int rg2 = R.id.rg2;
        public static final int liuchang = R.id.liuchang;
        public static final int biaoqing = R.id.biaoqing;
        public static final int gaoqing = R.id.gaoqing;
        public static final int chaoqing = R.id.chaoqing;
        public static final int horizontal = R.id.horizontal;
        public static final int vertical = R.id.vertical;
        public static final int start_live = R.id.start_live;
        public static final int bitrate = R.id.bitrate;
    }

    public static final class StringRes {
        public static final int please_check_url = R.string.please_check_url;
        public static final int input_not_null = R.string.input_not_null;
    }
}
