package game.syronor.sendmail;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int sm_button_cancel = 2131624124;
        public static final int sm_button_faq = 2131624125;
        public static final int sm_button_inquiry = 2131624126;
        public static final int sm_dialog_body = 2131624127;
        public static final int sm_dialog_title = 2131624128;
        public static final int sm_faq_url = 2131624129;
        public static final int sm_mail_body = 2131624130;
        public static final int sm_version = 2131624131;
    }
}
