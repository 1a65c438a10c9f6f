package com.rentetor.plugin;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int contents_text=2131034199;
        public static int defaultColor=2131034201;
        public static int encode_view=2131034209;
        public static int possible_result_points=2131034243;
        public static int react=2131034253;
        public static int result_minor_text=2131034258;
        public static int result_points=2131034259;
        public static int result_text=2131034260;
        public static int result_view=2131034261;
        public static int scanLineColor=2131034264;
        public static int status_text=2131034271;
        public static int viewfinder_mask=2131034282;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin=2131099729;
        public static int activity_vertical_margin=2131099730;
        public static int toolBarHeight=2131099796;
    }

    public static final class drawable {
        private drawable() {}

        public static int cro_cencel=2131165317;
        public static int cro_ok=2131165318;
        public static int ic_back=2131165321;
        public static int ic_close=2131165328;
        public static int ic_open=2131165329;
        public static int ic_photo=2131165333;
        public static int scan_light=2131165350;
        public static int unium_btn_cencel=2131165361;
        public static int unium_btn_ok=2131165362;
    }

    public static final class id {
        private id() {}

        public static int albumIv=2131230790;
        public static int albumLayout=2131230791;
        public static int backIv=2131230808;
        public static int bottomLayout=2131230822;
        public static int btn_cancel=2131230833;
        public static int btn_crop=2131230834;
        public static int btn_no=2131230835;
        public static int btn_yes=2131230836;
        public static int cro_relayout=2131230877;
        public static int dialog_button=2131230891;
        public static int flashLightIv=2131230921;
        public static int flashLightLayout=2131230922;
        public static int flashLightTv=2131230923;
        public static int headerLayout=2131230935;
        public static int myCropView=2131230985;
        public static int preview_view=2131231016;
        public static int text_permission=2131231098;
        public static int viewfinder_view=2131231132;
    }

    public static final class layout {
        private layout() {}

        public static int activity_capture=2131427356;
        public static int custom_dialog=2131427370;
        public static int permission_dialog=2131427395;
        public static int uniu_cropic=2131427400;
    }

    public static final class raw {
        private raw() {}

        public static int beep=2131558400;
    }

    public static final class string {
        private string() {}

        public static int button_ok=2131623971;
        public static int close_flash=2131623980;
        public static int gallery=2131624031;
        public static int msg_camera_framework_bug=2131624040;
        public static int open_flash=2131624041;
        public static int scan_code=2131624043;
        public static int scan_failed_tip=2131624044;
        public static int uniu_permission_camera=2131624050;
        public static int uniu_permission_file=2131624051;
        public static int uniu_permission_voice=2131624052;
        public static int zxing_app_name=2131624054;
    }

    public static final class style {
        private style() {}

        public static int commondialogstyle=2131689862;
    }

    public static final class xml {
        private xml() {}

        public static int plugin_file_paths=2131820548;
    }
}
