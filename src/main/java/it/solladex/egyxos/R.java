package it.solladex.egyxos;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int app_icon=0x7f020000;
    }
    public static final class raw {
        public static int gtm_default_container=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
}
