package com.pelririx.android.stats;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int stats_backup_rules = 0x7f160008;

        private xml() {
        }
    }
}
