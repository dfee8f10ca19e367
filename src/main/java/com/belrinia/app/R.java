package com.belrinia.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }

    public static final class color {
        private color() {}
        public static int preto_texto = 0x7f020008;
        public static int verde_pix = 0x7f02000b;
        public static int laranja_primario = 0x7f020005;
        public static int cinza_fundo = 0x7f020004;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int ic_launcher_monochrome = 0x7f04000b;
        public static int ic_launcher_legacy_bg = 0x7f040009;
        public static int ic_launcher_legacy_bg_round = 0x7f04000a;
        public static int ic_notificacao = 0x7f04000c;
    }

    public static final class style {
        private style() {}
        public static int Theme_BelriNia = 0x7f0a000a;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f0c0000;
    }
}
