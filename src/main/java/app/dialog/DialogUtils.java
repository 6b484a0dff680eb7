/*
 * Builds a 24-hour time picker inside an AlertDialog and shows it in one static call, returning
 * the shown Dialog so the caller can dismiss it later. Both button handlers close over the same
 * picker, so each of them reads the time the user left on screen.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;

public abstract class DialogUtils {

    /**
     * Shows a 24-hour time picker set to time ("H:mm"). The left button runs leftButtonClickListener,
     * the right one runs rightButtonClickListener and hands the picked hour and minute to
     * timeSetListener.
     */
    public static Dialog showTimePickerDialog(Context context, String title, String content,
            String leftButtonText, String rightButtonText, String time, boolean canCancel,
            final View.OnClickListener leftButtonClickListener,
            final View.OnClickListener rightButtonClickListener,
            final MuteSettingsActivity.OnTimeSetListener timeSetListener) {
        final TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        // time must have an hour before the colon and a minute after it, so "7:05" sets hour 7 and
        // minute 5. Text without a colon, or with non-digits, makes the array index or parseInt
        // throw before any dialog is built.
        String[] parts = time.split(":");
        picker.setHour(Integer.parseInt(parts[0]));
        picker.setMinute(Integer.parseInt(parts[1]));
        // show() builds and displays the dialog in one step, and an AlertDialog button dismisses
        // it after its handler returns.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setView(picker)
                .setCancelable(canCancel)
                .setNegativeButton(leftButtonText, (dialog, which) -> {
                    // Each button hands the picker itself to its listener as the clicked view, so
                    // a listener can read the chosen time from it, and either listener may be
                    // null.
                    if (leftButtonClickListener != null) {
                        leftButtonClickListener.onClick(picker);
                    }
                })
                .setPositiveButton(rightButtonText, (dialog, which) -> {
                    if (rightButtonClickListener != null) {
                        rightButtonClickListener.onClick(picker);
                    }
                    // Runs after the right listener on every right-button click. Values are
                    // unpadded decimal text, so 9:05 arrives as "9" and "5".
                    timeSetListener.onTimeSelected(String.valueOf(picker.getHour()),
                            String.valueOf(picker.getMinute()));
                })
                .show();
    }
}
