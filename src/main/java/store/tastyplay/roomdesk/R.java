package store.tastyplay.roomdesk;

public final class R {

    private R() { }

    public static final class drawable {
        public static int ic_roomdesk = 2130968582;
        private drawable() { }
    }

    public static final class raw {
        public static int apache_license = 2131230720;
        private raw() { }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int export_paths = 2131492866;
        private xml() { }
    }

    public static final class style {
        public static int AppTheme = 2131361792;
        private style() { }
    }
}
