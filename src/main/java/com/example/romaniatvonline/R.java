package com.example.romaniatvonline;

public final class R {
    private R() {}
    
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
    }
    
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;
    }
    
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f060072;
        public static int ic_launcher_foreground = 0x7f060073;
        public static int logo_app = 0x7f060074;
    }
    
    public static final class color {
        private color() {}
        public static int purple_200 = 0x7f040020;
        public static int purple_500 = 0x7f040021;
        public static int purple_700 = 0x7f040022;
        public static int teal_200 = 0x7f040024;
        public static int teal_700 = 0x7f040025;
        public static int black = 0x7f040002;
        public static int white = 0x7f040028;
        public static int ic_launcher_background = 0x7f04001b;
    }
    
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d0001;
    }
    
    public static final class style {
        private style() {}
        public static int Theme_RomaniaTvOnline = 0x7f0e002f;
    }
}
