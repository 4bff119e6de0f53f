package network.cardinal.client;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131361793;
        public static int chats = 2131361802;
        public static int settings = 2131361891;
        public static int details = 2131361808;
        public static int details_for = 2131361809;
        public static int files = 2131361811;
        public static int files_shared_with = 2131361812;
        public static int more_options = 2131361882;
        public static int invite_someone = 2131361815;
        public static int use_an_invitation = 2131361902;
        public static int new_chat = 2131361884;
        public static int new_group = 2131361885;
        public static int no_chats_yet = 2131361886;
        public static int text_size_menu = 2131361899;
    }

    public static final class color {
        private color() {}
        public static int cardinal_red = 2130837508;
        public static int window = 2130837513;
    }

    public static final class style {
        private style() {}
        public static int Theme_Cardinal = 2131427345;
        public static int Theme_Cardinal_Starting = 2131427346;
    }

    public static final class drawable {
        private drawable() {}
        public static int cardinal = 2130968576;
        public static int splash_mark = 2130968599;
    }

    public static final class plurals {
        private plurals() {}
        public static int people = 2131230721;
        public static int unread = 2131230722;
        public static int on_the_call = 2131230720;
    }

    public static final class xml {
        private xml() {}
        public static int shared_files = 2131558400;
    }
}
