/*
 * Names a set of int constant values for use elsewhere. The class is abstract and holds only these
 * public static final fields, so it is read but never instantiated.
 */
package app.resource;

public abstract class DimenIds {
	public static final int compat_button_inset_horizontal_material=2131165280;
	public static final int compat_button_inset_vertical_material=2131165281;
	public static final int compat_button_padding_horizontal_material=2131165282;
	public static final int compat_button_padding_vertical_material=2131165283;
	public static final int compat_control_corner_material=2131165284;
	public static final int compat_notification_large_icon_max_height=2131165285;
	public static final int compat_notification_large_icon_max_width=2131165286;
	/**
	 * These three are assigned in the static initializer rather than at declaration, so they are
	 * not compile-time constants: javac does not inline them into other classes, and they cannot
	 * serve as switch case labels.
	 */
	public static final int fastscroll_default_thickness;
	public static final int fastscroll_margin;
	public static final int fastscroll_minimum_range;
	public static final int item_touch_helper_max_drag_scroll_per_frame=2131165417;
	public static final int item_touch_helper_swipe_escape_max_velocity=2131165418;
	public static final int item_touch_helper_swipe_escape_velocity=2131165419;
	public static final int notification_action_icon_size=2131165751;
	public static final int notification_action_text_size=2131165752;
	public static final int notification_big_circle_margin=2131165753;
	public static final int notification_content_margin_start=2131165754;
	public static final int notification_large_icon_height=2131165755;
	public static final int notification_large_icon_width=2131165756;
	public static final int notification_main_column_padding_top=2131165757;
	public static final int notification_media_narrow_margin=2131165758;
	public static final int notification_right_icon_size=2131165759;
	public static final int notification_right_side_padding_top=2131165760;
	public static final int notification_small_icon_background_padding=2131165761;
	public static final int notification_small_icon_size_as_large=2131165762;
	public static final int notification_subtext_size=2131165763;
	public static final int notification_top_pad=2131165764;
	public static final int notification_top_pad_large_text=2131165765;

	static {
		fastscroll_default_thickness=2131165358;
		fastscroll_margin=2131165359;
		fastscroll_minimum_range=2131165360;
	}
}
