package com.selvetor.ykquickmobileuniplugin_module;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int icon_close = 0x7f0600b1;

        private drawable() {
        }
    }
}
