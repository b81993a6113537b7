package com.xy.common;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {}

        public static final int xyyou_file_paths = 2131623936;
        public static final int xyyou_network_config = 2131623937;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131427374;
    }

    public static final class layout {
        private layout() {}

        public static final int xyyou_dialog_progress = 2131296361;
    }

    public static final class id {
        private id() {}

        public static final int xyyou_loadingProgress = 2131165831;
    }

    public static final class anim {
        private anim() {}

        public static final int xyyou_fade_in = 2130771987;
        public static final int xyyou_fade_out = 2130771988;
    }
}
