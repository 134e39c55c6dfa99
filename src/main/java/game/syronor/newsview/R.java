package game.syronor.newsview;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int close_tab = 2131230811;
        public static final int kemcobanner = 2131230816;
        public static final int kemcobanner_en = 2131230817;
        public static final int news_icon_01_1 = 2131230819;
        public static final int news_icon_01_2 = 2131230820;
        public static final int news_icon_01_3 = 2131230821;
        public static final int news_icon_01_4 = 2131230822;
        public static final int news_icon_01_5 = 2131230823;
        public static final int news_icon_01_6 = 2131230824;
        public static final int news_icon_01_7 = 2131230825;
        public static final int news_icon_01_8 = 2131230826;
        public static final int news_icon_01_9 = 2131230827;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131623969;
        public static final int nv_version = 2131624108;
    }
}
