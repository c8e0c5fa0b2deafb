package com.example.agent_client;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {}
    }

    public static final class drawable {
        public static int floating_button_bg = 2130968576;
        public static int floating_button_bg_connected = 2130968577;
        public static int floating_button_bg_disconnected = 2130968578;
        public static int floating_text_bg = 2130968579;
        public static int ic_launcher_background = 2130968586;
        public static int ic_launcher_foreground = 2130968587;
        public static int logo = 2130968588;

        private drawable() {}
    }

    public static final class id {
        public static int button_text_line1 = 2131034153;
        public static int button_text_line2 = 2131034154;
        public static int transcribed_text = 2131034197;

        private id() {}
    }

    public static final class layout {
        public static int floating_button = 2131165185;
        public static int floating_text = 2131165186;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131296257;

        private string() {}
    }

    public static final class style {
        public static int Theme_Agent_client = 2131361802;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {}
    }
}
