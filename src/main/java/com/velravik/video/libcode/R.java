package com.velravik.video.libcode;

public final class R {

    public static final class attr {
        public static final int barLength = 0x7f010058;
        public static final int switchMinWidth = 0x7f010046;
        public static final int switchPadding = 0x7f010048;
        public static final int switchStyle = 0x7f010001;
        public static final int switchTextAppearance = 0x7f010002;
        public static final int thumbTextPadding = 0x7f010043;
        public static final int track = 0x7f01003b;
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int bottom = 0x7f0a02f3;
        public static final int icon = 0x7f0a07ed;
        public static final int info = 0x7f0a0455;
        public static final int none = 0x7f0a00d9;
        public static final int normal = 0x7f0a00f1;
        public static final int text = 0x7f0a08ad;
        public static final int text2 = 0x7f0a08e8;
        public static final int time = 0x7f0a07d1;
        public static final int title = 0x7f0a035f;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
        public static final int app_name = 0x7f0606da;
    }

    public static final class style {
    }

    public static final class styleable {
    }

}
