package eu.branebex.labs.android.camview;

public final class R {
    public static final class drawable {
        public static final int camera_preview = 2130837619;
        public static final int camview_scanner_frame = 2130837620;
    }
    public static final class id {
        public static final int cameraHud = 2131624197;
        public static final int camview_camera = 2131623940;
        public static final int camview_core_msg_livedataprocess_ok = 2131623941;
        public static final int camview_core_msg_livedataprocess_quit = 2131623942;
        public static final int camview_core_msg_livedataprocess_request = 2131623943;
    }
    public static final class layout {
        public static final int camview_view_scanner = 2130968619;
    }
    public static final class raw {
        public static final int camview_beep = 2131165184;
    }
    public static final class string {
        public static final int camview_string_camerainfragment_error = 2131230836;
    }
}
