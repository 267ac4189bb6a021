package com.evrebex.studywithgurpal5;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034872;
        public static int purple_500 = 2131034873;
        public static int purple_700 = 2131034874;
        public static int purple_900 = 2131034875;
        public static int teal_200 = 2131034888;
        public static int teal_700 = 2131034889;
        public static int white = 2131034894;

        private color() {
        }
    }

    public static final class drawable {
        public static int fab_background_black = 2131165321;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int ic_menu_white = 2131165337;
        public static int loading_toast_bg = 2131165344;

        private drawable() {
        }
    }

    public static final class id {
        public static int drawer_layout = 2131230893;
        public static int fabMenuToggle = 2131230912;
        public static int loadingToast = 2131230978;
        public static int lottieLoading = 2131230979;
        public static int lottieRefresh = 2131230980;
        public static int menu_toggle = 2131231008;
        public static int nav_about = 2131231043;
        public static int nav_blog = 2131231044;
        public static int nav_contact = 2131231045;
        public static int nav_des = 2131231046;
        public static int nav_earn = 2131231047;
        public static int nav_home = 2131231048;
        public static int nav_login = 2131231049;
        public static int nav_money = 2131231050;
        public static int nav_my = 2131231051;
        public static int nav_privacy = 2131231052;
        public static int nav_refund = 2131231053;
        public static int nav_share = 2131231054;
        public static int nav_shop = 2131231055;
        public static int navigation_view = 2131231063;
        public static int toolbar = 2131231225;
        public static int tvAppName = 2131231240;
        public static int webview = 2131231257;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class menu {
        public static int drawer_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int loading_animation = 2131755008;
        public static int refresh_animation = 2131755009;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_StudyWithGurpal = 2131886713;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
