package com.selrivo.youpu;

/**
 * Resources that views and parsers look up through this class: the attribute arrays of the custom
 * views (read by index, in the order of res/values/attrs_app_views.xml) and the expression images, one
 * field per expression code (f000 to f107) holding its drawable.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Styleable {
        public static final int[] InfoRowView = R.styleable.InfoRowView;
        public static final int[] SignFixedShiftRow = R.styleable.SignFixedShiftRow;
        public static final int[] RadiuImageView = R.styleable.RadiuImageView;
        public static final int[] FeedContentView = R.styleable.FeedContentView;
        public static final int[] SearchView = R.styleable.SearchView;
        public static final int[] UserInfoRow = R.styleable.UserInfoRow;
        public static final int[] SettingInfoRow = R.styleable.SettingInfoRow;
        public static final int[] FeedHeadLineView = R.styleable.FeedHeadLineView;
        public static final int[] FeedStatusViewClickListener = R.styleable.FeedStatusViewClickListener;
        public static final int[] ShowItemRow = R.styleable.ShowItemRow;
    }

    public static final class Emojis {
        public static final int f000 = R.drawable.f000;
        public static final int f001 = R.drawable.f001;
        public static final int f002 = R.drawable.f002;
        public static final int f003 = R.drawable.f003;
        public static final int f004 = R.drawable.f004;
        public static final int f005 = R.drawable.f005;
        public static final int f006 = R.drawable.f006;
        public static final int f007 = R.drawable.f007;
        public static final int f008 = R.drawable.f008;
        public static final int f009 = R.drawable.f009;
        public static final int f010 = R.drawable.f010;
        public static final int f011 = R.drawable.f011;
        public static final int f012 = R.drawable.f012;
        public static final int f013 = R.drawable.f013;
        public static final int f014 = R.drawable.f014;
        public static final int f015 = R.drawable.f015;
        public static final int f016 = R.drawable.f016;
        public static final int f017 = R.drawable.f017;
        public static final int f018 = R.drawable.f018;
        public static final int f019 = R.drawable.f019;
        public static final int f020 = R.drawable.f020;
        public static final int f021 = R.drawable.f021;
        public static final int f022 = R.drawable.f022;
        public static final int f023 = R.drawable.f023;
        public static final int f024 = R.drawable.f024;
        public static final int f025 = R.drawable.f025;
        public static final int f026 = R.drawable.f026;
        public static final int f027 = R.drawable.f027;
        public static final int f028 = R.drawable.f028;
        public static final int f029 = R.drawable.f029;
        public static final int f030 = R.drawable.f030;
        public static final int f031 = R.drawable.f031;
        public static final int f032 = R.drawable.f032;
        public static final int f033 = R.drawable.f033;
        public static final int f034 = R.drawable.f034;
        public static final int f035 = R.drawable.f035;
        public static final int f036 = R.drawable.f036;
        public static final int f037 = R.drawable.f037;
        public static final int f038 = R.drawable.f038;
        public static final int f039 = R.drawable.f039;
        public static final int f040 = R.drawable.f040;
        public static final int f041 = R.drawable.f041;
        public static final int f042 = R.drawable.f042;
        public static final int f043 = R.drawable.f043;
        public static final int f044 = R.drawable.f044;
        public static final int f045 = R.drawable.f045;
        public static final int f046 = R.drawable.f046;
        public static final int f047 = R.drawable.f047;
        public static final int f048 = R.drawable.f048;
        public static final int f049 = R.drawable.f049;
        public static final int f050 = R.drawable.f050;
        public static final int f051 = R.drawable.f051;
        public static final int f052 = R.drawable.f052;
        public static final int f053 = R.drawable.f053;
        public static final int f054 = R.drawable.f054;
        public static final int f055 = R.drawable.f055;
        public static final int f056 = R.drawable.f056;
        public static final int f057 = R.drawable.f057;
        public static final int f058 = R.drawable.f058;
        public static final int f059 = R.drawable.f059;
        public static final int f060 = R.drawable.f060;
        public static final int f061 = R.drawable.f061;
        public static final int f062 = R.drawable.f062;
        public static final int f063 = R.drawable.f063;
        public static final int f064 = R.drawable.f064;
        public static final int f065 = R.drawable.f065;
        public static final int f066 = R.drawable.f066;
        public static final int f067 = R.drawable.f067;
        public static final int f068 = R.drawable.f068;
        public static final int f069 = R.drawable.f069;
        public static final int f070 = R.drawable.f070;
        public static final int f071 = R.drawable.f071;
        public static final int f072 = R.drawable.f072;
        public static final int f073 = R.drawable.f073;
        public static final int f074 = R.drawable.f074;
        public static final int f075 = R.drawable.f075;
        public static final int f076 = R.drawable.f076;
        public static final int f077 = R.drawable.f077;
        public static final int f078 = R.drawable.f078;
        public static final int f079 = R.drawable.f079;
        public static final int f080 = R.drawable.f080;
        public static final int f081 = R.drawable.f081;
        public static final int f082 = R.drawable.f082;
        public static final int f083 = R.drawable.f083;
        public static final int f084 = R.drawable.f084;
        public static final int f085 = R.drawable.f085;
        public static final int f086 = R.drawable.f086;
        public static final int f087 = R.drawable.f087;
        public static final int f088 = R.drawable.f088;
        public static final int f089 = R.drawable.f089;
        public static final int f090 = R.drawable.f090;
        public static final int f091 = R.drawable.f091;
        public static final int f092 = R.drawable.f092;
        public static final int f093 = R.drawable.f093;
        public static final int f094 = R.drawable.f094;
        public static final int f095 = R.drawable.f095;
        public static final int f096 = R.drawable.f096;
        public static final int f097 = R.drawable.f097;
        public static final int f098 = R.drawable.f098;
        public static final int f099 = R.drawable.f099;
        public static final int f100 = R.drawable.f100;
        public static final int f101 = R.drawable.f101;
        public static final int f102 = R.drawable.f102;
        public static final int f103 = R.drawable.f103;
        public static final int f104 = R.drawable.f104;
        public static final int f105 = R.drawable.f105;
        public static final int f106 = R.drawable.f106;
        public static final int f107 = R.drawable.f107;
    }
}
