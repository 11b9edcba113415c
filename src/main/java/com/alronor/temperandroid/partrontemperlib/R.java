package com.alronor.temperandroid.partrontemperlib;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 2131099775;
    }

    public static final class raw {
        private raw() {
        }

        public static final int square_4000_1min = 2131427328;
        public static final int square_4000_2sec = 2131427329;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492925;
    }
}
