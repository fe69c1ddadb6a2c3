package com.cymevo.m.ctthreadmanager;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492898;
        private string() {
        }
    }
}
