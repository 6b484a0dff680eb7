/*
 * Reads login data from a scanned QR code and builds the intent that launches the scanner.
 * parseQrResult expects JSON in the SCAN_RESULT extra, maps short keys to named Bundle entries and
 * shows a centered toast when parsing fails; buildScanIntent sizes a square scan frame from the
 * screen.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;

import org.json.JSONObject;

import app.session.AppContext;
import app.support.FeatureFlags;
import app.support.Logger;

public abstract class QrScanUtils {

    public static Bundle parseQrResult(Intent data) {
        String user = null;
        String pwd = null;
        String server = null;
        String doorKey = null;
        String qrResult = data.getStringExtra("SCAN_RESULT");

        // The log text is empty unless FeatureFlags.isEnabled returns true.
        String logText = FeatureFlags.isEnabled() ? "QR Result msg received" : "";
        Logger.d("QRCodeUtils", logText);
        try {
            // optString gives an empty string for missing keys, and empty values are skipped
            // below, so the Bundle holds only fields that had content.
            JSONObject jsonObject = new JSONObject(qrResult);
            user = jsonObject.optString("u");
            pwd = jsonObject.optString("p");
            server = jsonObject.optString("s");
            doorKey = jsonObject.optString("e");
            if (TextUtils.isEmpty(server)) {
                // Fallback json field is s:
                server = jsonObject.optString("s:");
            }
        } catch (Exception ex) {
            // After a parse failure, fields not yet read stay null; a Bundle is still returned,
            // empty when the JSON could not be read at all.
            ex.printStackTrace();
            showScanFailToast();
        }

        Bundle ret = new Bundle();
        if (!TextUtils.isEmpty(user)) {
            ret.putString("userName", user);
        }
        if (!TextUtils.isEmpty(pwd)) {
            ret.putString("password", pwd);
        }
        if (!TextUtils.isEmpty(server)) {
            ret.putString("server", server);
        }
        if (!TextUtils.isEmpty(doorKey)) {
            ret.putString("doorKey", doorKey);
        }

        return ret;
    }

    public static void showScanFailToast() {
        Toast toast = Toast.makeText(AppContext.application, R.string.qrcode_scan_fail, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(AppContext.application);
        // A custom layout replaces the toast's default view, and its TextView shows the same
        // message.
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setText(R.string.qrcode_scan_fail);
        toast.setView(view);
        toast.show();
    }

    public static Intent buildScanIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.schneider.twinbus.DES.SCAN");
        Bundle bundle = new Bundle();
        bundle.putLong("RESULT_DISPLAY_DURATION_MS", 0L);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The frame is a square scaled from the shorter screen side: with 1080 pixels it is 540 on
        // a tablet and 675 otherwise.
        int min = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        boolean largeScreen = FeatureFlags.isTablet(context);
        int halfWidth = largeScreen ? (4 * min) / 8 : (5 * min) / 8;
        int halfHeight = largeScreen ? (4 * min) / 8 : (5 * min) / 8;
        // 删除保存记录时的记忆作用
        bundle.putBoolean("SAVE_HISTORY", false);
        // 设置扫描框宽高
        bundle.putInt("SCAN_WIDTH", halfWidth);
        bundle.putInt("SCAN_HEIGHT", halfHeight);
        intent.putExtras(bundle);
        return intent;
    }
}
