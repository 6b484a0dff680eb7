/*
 * Fixed drawable resource ids. ToastUtils passes toast_success and toast_failed to
 * setImageResource, so each value must equal the id the build assigns that drawable, or another
 * image shows or the lookup throws.
 */
package app.support;

public abstract class DrawableIds {
    public static final int notification_action_background = 2131230979;
    public static final int notification_bg = 2131230980;
    public static final int notification_bg_low = 2131230981;
    public static final int notification_bg_low_normal = 2131230982;
    public static final int notification_bg_low_pressed = 2131230983;
    public static final int notification_bg_normal = 2131230984;
    public static final int notification_bg_normal_pressed = 2131230985;
    public static final int notification_icon_background = 2131230986;
    public static final int notification_template_icon_bg = 2131230987;
    public static final int notification_template_icon_low_bg = 2131230988;
    public static final int notification_tile_bg = 2131230989;
    public static final int notify_panel_notification_icon_bg = 2131230990;
    public static final int toast_failed = 2131231013;
    public static final int toast_shape = 2131231014;
    public static final int toast_success = 2131231015;
}
