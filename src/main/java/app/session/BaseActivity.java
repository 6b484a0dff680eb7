/*
 * Base screen that locks phones to portrait and lets subclasses ask for one runtime permission by
 * overriding getPermission and getPermissionLabel. checkPermission starts the request.
 * onRequestPermissionsResult then sends the answer to onPermissionGranted, or to a dialog pointing
 * the user to settings when the system will show no rationale.
 */
package app.session;

import app.support.Logger;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;

import app.security.DialogFactory;
import zalroza.settings.SettingsStore;
import app.util.PermissionUtils;

public abstract class BaseActivity extends  FragmentActivity {
	public final int requestCode = 100;
	public Dialog permissionDialog;
	public String tag = "BaseActivity";

	/**
	 * Finishes the screen when a stored set-password exists and differs from
	 * ZalrozaApplication.getLastTag(); with nothing stored the screen stays.
	 */
	public void finishIfUserChanged() {
		SettingsStore settingsStore = new SettingsStore(this);
		if (!TextUtils.isEmpty(settingsStore.getSetPassword()) && !settingsStore.getSetPassword().equals(ZalrozaApplication.getLastTag())) {
			finish();
		}
	}

	/**
	 * Runs before setContentView: the screens draw their own title bar.
	 */
	public void prepareWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public boolean checkPermission() {
		Logger.d(tag, "checkPermission..=" + getPermission());
		// An empty permission, which is the default, means nothing is needed, so the caller may go
		// ahead at once.
		if (TextUtils.isEmpty(getPermission()))
			return true;
		if (!PermissionUtils.hasPermissions(this, new String[]{getPermission()})) {
			Logger.d(tag, "to checkPermission....");
			// Returns false so the caller waits; the answer arrives in onRequestPermissionsResult
			// with code 100.
			PermissionUtils.requestPermissions(this, new String[]{getPermission()}, requestCode);
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppContext.isTablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
		Logger.d(tag, "onRequestPermissionsResult   requestCode=" + reqCode);

		if (reqCode == requestCode) {
			boolean isAllGranted = true;
			// An empty grantResults array leaves isAllGranted true, so onPermissionGranted still
			// runs.
			for (int grant : grantResults) {
				if (grant == PackageManager.PERMISSION_DENIED) {
					isAllGranted = false;
				}
			}
			Logger.d(tag, "onRequestPermissionsResult   isAllGranted=" + isAllGranted + " shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale(getPermission()) + " permission=" + getPermission());
			if (isAllGranted) {
				onPermissionGranted();
			} else {
				boolean hasShowTip = shouldShowRequestPermissionRationale(getPermission());
				// before Android 13 the storage rationale is taken from the read permission
				if (Build.VERSION.SDK_INT >= 33 && "android.permission.READ_MEDIA_IMAGES".equals(getPermission())) {
					hasShowTip = shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES");
				} else if (Build.VERSION.SDK_INT < 33 && "android.permission.WRITE_EXTERNAL_STORAGE".equals(getPermission())) {
					hasShowTip = shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE");
				}
				Logger.d(tag, "onRequestPermissionsResult  hasShowTip= " + hasShowTip);
				// No rationale after a denial is treated as the prompt not showing again, so the
				// user is told to grant the permission in settings instead.
				if (!hasShowTip) {
					// Avoids stacking a second dialog when results arrive while one is still
					// showing.
					if (permissionDialog != null && permissionDialog.isShowing()) {
						return;
					}
					permissionDialog = DialogFactory.createDialog(this, getString(R.string.help), getString(R.string.permission_setting_tip, getPermissionLabel()), null, getString(R.string.notify_ok), null, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (permissionDialog != null)
								permissionDialog.dismiss();
						}
					});

				}
			}
		}

	}

	public void onPermissionGranted() {

	}

	public String getPermission() {
		return "";
	}

	public String getPermissionLabel() {
		return "";
	}
}
