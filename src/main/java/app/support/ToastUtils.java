/*
 * Shows a centered custom toast from any thread. Every public entry point ends in showToastAsync,
 * which runs showToastNow on the main thread, inline when already there. showToastNow inflates
 * my_toast and sets the message. It shows an icon only when isMsgBold is true, choosing the
 * success or failure drawable from isOk.
 */
package app.support;

import android.annotation.SuppressLint;
import com.solvevik.zalroza.ritto.R;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Executor;

public abstract class ToastUtils {
    public static void showToastResAsync(Context context, final int msgResId, final int duration,
                                         boolean isMsgBold, boolean isOk) {
        // The string is resolved on the calling thread, so an unknown id throws
        // Resources.NotFoundException before anything is posted.
        showToastAsync(context, context.getString(msgResId), duration, isMsgBold, isOk);
    }

    public static void showToastResId(Context context, int msgResId, int duration) {
        // Both plain variants pass false for isMsgBold, so no icon is shown.
        showToastAsync(context, context.getString(msgResId), duration, false, false);
    }

    public static void showToastText(Context context, String msgText, int duration) {
        showToastAsync(context, msgText, duration, false, false);
    }

    @SuppressLint("InflateParams")
    public static void showToastAsync(Context context,
                                      final String msg, final int duration,
                                      final boolean isMsgBold, final boolean isOk) {
        Executor executor = AppExecutors.getMainExecutor();

        executor.execute(() -> showToastNow(context, msg, duration, isMsgBold, isOk));
    }

    @SuppressLint("ShowToast")
    public static void showToastNow(Context context, String msg, int duration,
                                    boolean isMsgBold, boolean isOk) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // With no parent, the root's layout params are ignored; this view then replaces the
        // toast's default content.
        View view = LayoutInflater.from(context).inflate(LayoutIds.my_toast, null);
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        ImageView tvImg = view.findViewById(R.id.tvImg);
        tvImg.setVisibility(isMsgBold ? View.VISIBLE : View.GONE);
        if (isMsgBold) {
            tvImg.setImageResource(isOk ? DrawableIds.toast_success : DrawableIds.toast_failed);
        }
        tvMsg.setText(msg);
        toast.setView(view);
        toast.show();
    }
}
