package com.lansanex.chaussure;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int fab_bg = 2131034112;
        public static int ic_home = 2131034119;
        public static int input_bg = 2131034120;
        public static int logo_splash = 2131034121;
    }

    public static final class layout {
        private layout() {}
        public static int activity_login = 2131230720;
        public static int activity_main = 2131230721;
    }

    public static final class id {
        private id() {}
        public static int bar = 2131099687;
        public static int btn = 2131099689;
        public static int err = 2131099693;
        public static int fade = 2131099694;
        public static int offline = 2131099707;
        public static int phone = 2131099708;
        public static int privacy = 2131099709;
        public static int pw = 2131099710;
        public static int refresh = 2131099711;
        public static int register = 2131099712;
        public static int retry = 2131099713;
        public static int root = 2131099716;
        public static int spin = 2131099717;
        public static int splash = 2131099718;
        public static int ver = 2131099736;
        public static int web = 2131099738;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131361793;
        public static int err_bad = 2131361801;
        public static int err_empty = 2131361802;
        public static int err_net = 2131361803;
        public static int err_pending = 2131361804;
        public static int err_rejected = 2131361805;
        public static int exit_hint = 2131361806;
        public static int home = 2131361807;
        public static int loading = 2131361808;
        public static int loc_msg = 2131361809;
        public static int loc_no = 2131361810;
        public static int loc_title = 2131361811;
        public static int loc_yes = 2131361812;
        public static int login_btn = 2131361813;
        public static int login_phone_hint = 2131361814;
        public static int login_privacy = 2131361815;
        public static int login_pw_hint = 2131361816;
        public static int login_register = 2131361817;
        public static int login_sub = 2131361818;
        public static int no_app = 2131361819;
        public static int offline_desc = 2131361820;
        public static int offline_title = 2131361821;
        public static int retry = 2131361822;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_fg = 2131296256;
        public static int ic_launcher = 2131296257;
        public static int ic_launcher_round = 2131296258;
    }

    public static final class color {
        private color() {}
        public static int bg = 2130903042;
        public static int gold = 2130903045;
        public static int ic_bg = 2130903046;
        public static int ink = 2130903047;
        public static int splash_bg = 2130903050;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131427328;
        public static int LoginTheme = 2131427329;
    }
}
