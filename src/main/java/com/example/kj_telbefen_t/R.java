package com.example.kj_telbefen_t;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0201a6;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070006;
        public static final int AppTheme=0x7f070007;
    }
}
