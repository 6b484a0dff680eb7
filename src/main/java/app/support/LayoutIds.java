/*
 * Fixed layout resource ids. ToastUtils inflates my_toast, which must contain views tvMsg and
 * tvImg, and each value must equal the id the build assigns.
 */
package app.support;

public abstract class LayoutIds {
    public static final int custom_dialog = 2131492917;
    public static final int my_toast = 2131493005;
    public static final int notification_action = 2131493006;
    public static final int notification_action_tombstone = 2131493007;
    public static final int notification_template_custom_big = 2131493014;
    public static final int notification_template_icon_group = 2131493015;
    public static final int notification_template_part_chronometer = 2131493019;
    public static final int notification_template_part_time = 2131493020;
}
