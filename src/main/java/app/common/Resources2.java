package app.common;

public final class Resources2 {

    /**
     * Drawable resource ids held as compile-time constants. Code that reads them inlines these
     * numbers, so they must stay in step with the generated resource table.
     */
    public static final class Drawable2 {
        public static final int notification_action_background = 2131166013;

        public static final int notification_bg = 2131166014;

        public static final int notification_bg_low = 2131166015;

        public static final int notification_bg_low_normal = 2131166016;

        public static final int notification_bg_low_pressed = 2131166017;

        public static final int notification_bg_normal = 2131166018;

        public static final int notification_bg_normal_pressed = 2131166019;

        public static final int notification_icon_background = 2131166020;

        public static final int notification_template_icon_bg = 2131166021;

        public static final int notification_template_icon_low_bg = 2131166022;

        public static final int notification_tile_bg = 2131166023;

        public static final int notify_panel_notification_icon_bg = 2131166024;

        public static final int shape_toast_bg = 2131166067;

    }
}
