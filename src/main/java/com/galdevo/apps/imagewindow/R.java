package com.galdevo.apps.imagewindow;

public final class R {
    public static final class attr {
        public static final int close_color = 2130772177;
        public static final int close_icon = 2130772180;
        public static final int close_margin = 2130772176;
        public static final int close_size = 2130772175;
        public static final int corner_radius = 2130772178;
        public static final int image_margin = 2130772179;
    }
    public static final class drawable {
        public static final int close_button_drawable = 2130837599;
        public static final int ic_action_close = 2130837671;
    }
    public static final class id {
        public static final int closeId = 2131689477;
    }
    public static final class styleable {
        public static final int[] ImageWindow = {
            2130772175, 2130772176, 2130772177, 2130772178, 2130772179,
            2130772180
        };
        public static final int ImageWindow_close_color = 2;
        public static final int ImageWindow_close_icon = 5;
        public static final int ImageWindow_close_margin = 1;
        public static final int ImageWindow_close_size = 0;
        public static final int ImageWindow_corner_radius = 3;
        public static final int ImageWindow_image_margin = 4;
    }
}
