package com.ixsalor.Neighbor;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165344;
        public static final int ic_launcher_foreground = 2131165345;
        public static final int open = 2131165425;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951618;
        public static final int splash = 2131951619;

        private xml() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034850;
        public static final int purple_500 = 2131034851;
        public static final int purple_700 = 2131034852;
        public static final int teal_200 = 2131034865;
        public static final int teal_700 = 2131034866;
        public static final int white = 2131034869;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Neighbor = 2131821160;

        private style() {
        }
    }
}
