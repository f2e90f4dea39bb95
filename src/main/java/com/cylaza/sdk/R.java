package com.cylaza.sdk;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 0x7f020001;
    }

    public static final class id {
        private id() {}

        public static int menu_settings = 0x7f030000;
    }

    public static final class menu {
        private menu() {}

        public static int activity_main = 0x7f040000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f060005;
        public static int hello_world = 0x7f060008;
        public static int menu_settings = 0x7f060009;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 0x7f070000;
        public static int AppTheme = 0x7f070001;
    }
}
