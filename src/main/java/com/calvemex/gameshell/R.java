package com.calvemex.gameshell;

public final class R {

    public static final class anim {
        public static final int loading_rotate = 2130968580;
    }

    public static final class drawable {
        public static final int info = 2130837540;
    }

    public static final class id {
        public static final int bg = 2131099730;
        public static final int imageView1 = 2131099694;
        public static final int ivloadingCircle = 2131099731;
        public static final int progressChange = 2131099732;
    }

    public static final class layout {
        public static final int load = 2130903071;
    }

    public static final class string {
        public static final int extract_apk_progress = 2131034112;
    }
}
