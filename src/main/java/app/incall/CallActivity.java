/*
 * Hosts the call screen. onCreate builds the layout, reuses or adds the call and side-menu
 * fragments, binds an InCallPresenter to the call fragment, and starts a background load of mute
 * settings whose result is posted back to the main thread to refresh the fragment. Each onResume
 * checks again whether notifications are enabled and, if not, shows a dialog that can open the
 * system notification settings. Back presses, volume keys and menu callbacks are routed to the
 * slide menu or the call fragment, and a stored permission string is turned into a display label.
 */
package app.incall;

import app.location.model.MuteNotiInfoBean;
import app.security.DialogFactory;
import app.session.BaseActivity;
import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.FragmentUtil;
import app.support.Logger;
import app.support.SpUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;
import com.solvevik.zalroza.ritto.setting.MuteSettingsActivity;
import com.solvevik.zalroza.ritto.view.SlideMenu;

import androidx.core.app.NotificationManagerCompat;

import app.util.AppUtils;

public abstract class CallActivity extends BaseActivity implements MainMenuHost, SlideMenu.OnStateChangeListener {

    /**
     * Set in onCreate, which also registers this activity as the menu's state listener so open
     * changes arrive in onMenuOpenChanged.
     */
    public SlideMenu slideMenu;
    public InCallFragment contentFragment;
    public LeftMenuFragment leftMenuFragment;
    /**
     * The last dialog built by showNotificationDialog; both click handlers dismiss this reference.
     */
    public Dialog notificationDialog;



    /**
     * Permission name stored by setPermission and read by getPermission and getPermissionLabel; it
     * stays null until set.
     */
    public String permission;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("CallActivity", !FeatureFlags.isEnabled() ? "" : "onCreate, instance: " + hashCode());

        setContentView(R.layout.activity_main);

        slideMenu = findViewById(R.id.left);

        slideMenu.setStateChangeListener(this);
        // After recreation the fragment manager already holds the restored fragments, so they are
        // looked up first and only added when missing, which keeps a second copy out of the same
        // container.
        InCallFragment contentFragment = ((InCallFragment)
               getSupportFragmentManager().findFragmentById(R.id.contentFrame));
        if (contentFragment == null) {
            contentFragment = new InCallFragment();

            FragmentUtil.replaceFragment(getSupportFragmentManager(), contentFragment, R.id.contentFrame);
        }
        this.contentFragment = contentFragment;
        // A new presenter is built on every onCreate and bound to whichever fragment instance is
        // now in use.
        new InCallPresenter(this, contentFragment).initialize();

        LeftMenuFragment leftMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_menu);

        if (leftMenuFragment == null) {
            leftMenuFragment = new LeftMenuFragment();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), leftMenuFragment, R.id.left_menu);
        }
        this.leftMenuFragment = leftMenuFragment;

        // The start time is stamped here and again in each onResume.
        ZalrozaApplication.getInstance().setStartTime(System.currentTimeMillis());
        loadMuteSettingsAsync();


    }

    public static void openNotificationSettings(Context context) {

        // The settings action with the package extra opens this app's notification page; any
        // failure to start it, such as no activity handling the action, is swallowed so the caller
        // sees nothing.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Only the left menu's new-version dialog is dismissed here; updateMenuState dismisses all of
     * its dialogs.
     */
    public void dismissLeftMenu() {
        if (leftMenuFragment != null) {
            leftMenuFragment.dismissNewVersionDialog();
        }
    }


    public void showNotificationDialog() {
        // Returns early while a dialog is already showing, so repeated onResume checks do not
        // stack dialogs.
        if (notificationDialog != null && notificationDialog.isShowing())
            return;

        notificationDialog = DialogFactory.createDialog(CallActivity.this,
                getString(R.string.help),
                getString(R.string.notification_ask_title),
                getString(R.string.cancel),
                getString(R.string.setting),
                this::onCancelClick,
                this::onNotificationSettingsClick);
    }


    /**
     * This handler is wired only by showNotificationDialog, so notificationDialog has been
     * assigned whenever it runs.
     */
    public final void onNotificationSettingsClick(View view) {
        openNotificationSettings(this);
        notificationDialog.dismiss();
    }

    public final void onCancelClick(View view) {
        if (notificationDialog != null)
            notificationDialog.dismiss();
    }


    @Override
    public void showMenu() {
        slideMenu.open();
    }

    @Override
    public void onMenuAction() {
        contentFragment.refreshCallViews();
    }

    public final void checkNotificationSetting() {
            NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);

            String logStr = "";
            // Runs from each onResume, so after the user comes back from the settings screen the
            // state is checked again and the dialog reappears if notifications are still off.
            if (!notificationHelper.areNotificationsEnabled())  {
                showNotificationDialog();

                logStr = "Notification permission is not enabled, click to enable it";
            } else {

                try {
                    logStr = "Notification permission has been enabled" +
                            "\nphone model:" + Build.MODEL +
                            "\nSDK version:" + Build.VERSION.SDK +
                            "\nSystem version:" + Build.VERSION.RELEASE +
                            "\nThe package name:"+this.getPackageName();
                }catch (Exception e){
                    logStr="";}
            }
            // The log text is built in both branches but passed on only when the feature flag is
            // on; otherwise an empty string is logged.
            Logger.d("CallActivity", FeatureFlags.isEnabled() ? "checkNotifySetting=" + logStr : "");
        }


    @Override
    public void onMenuOpenChanged(boolean isOpen) {
        // The menu fragment is told only when the menu becomes open; closing it triggers nothing
        // here.
        if (isOpen) {
            leftMenuFragment.onMenuHidden();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press opens the menu. With the menu open, the activity finishes only when
        // the call fragment's moveToBackIfIdle returns false.
        if (!slideMenu.isOpen()) {
            slideMenu.open();
        } else if (!contentFragment.moveToBackIfIdle()) {
            finish();
        }


    }



    @Override
    public void onResume() {
        super.onResume();
        ZalrozaApplication.getInstance().setStartTime(System.currentTimeMillis());

        Logger.d("CallActivity", !FeatureFlags.isEnabled() ? "" : "onResume, instance: " + hashCode());


        checkNotificationSetting();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reading the mute info runs on the disk executor so onCreate is not held up; loadMuteSettings
     * then returns to the main executor for UI work.
     */
    public final void loadMuteSettingsAsync() {
        AppExecutors.getDiskIoExecutor().execute(this::loadMuteSettings);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both volume keys change the music stream through the call fragment's audio manager and
        // show the system volume UI, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (contentFragment != null) {
                contentFragment.mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);

            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (contentFragment != null) {
                contentFragment.mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    public void refreshLeftMenu() {
        if (leftMenuFragment != null) {
            leftMenuFragment.refreshMenuItems();
        }
    }


    public final void loadMuteSettings() {


        // Runs on the disk executor. When info comes back, the enable flag and the start and end
        // times are saved under three preference keys, with the times converted from UTC to local
        // by utcTimeToLocal. A null result leaves the stored values and the fragment untouched.
        MuteNotiInfoBean muteNotiInfo = AppUtils.getMuteNotiInfo(this, "");
        if (muteNotiInfo != null) {
            Logger.d("CallActivity", FeatureFlags.isEnabled() ? "   get Flag:" + muteNotiInfo.getMuteNotiEnable() : "");
            SpUtils.saveValue(this, "muteNotiEnable", muteNotiInfo.getMuteNotiEnable());
            SpUtils.saveValue(this, "xmuteStartTime",MuteSettingsActivity.utcTimeToLocal( muteNotiInfo.getMuteStartTime()));
            SpUtils.saveValue(this, "xmuteEndTime", MuteSettingsActivity.utcTimeToLocal(muteNotiInfo.getMuteEndTime()));


            // This method runs on a background thread, so the fragment is refreshed through the
            // main executor.
            AppExecutors.getMainExecutor().execute(this::refreshNotificationStatus);
        }
    }


    public final void refreshNotificationStatus() {


        // Skipped when the fragment is absent or not added.
        if (contentFragment != null && contentFragment.isAdded()) {
            contentFragment.initNotificationStatus();
        }


    }


    @Override
    public String getPermissionLabel() {
        // The order of checks matters. On API 33 and later, READ_MEDIA_IMAGES matches here and
        // gets the write-storage label, so the READ_MEDIA_IMAGES check below is reached only below
        // 33, where it gives the read label. For example, API 34 with READ_MEDIA_IMAGES returns
        // permission_write_external_storage, while API 30 with it returns
        // permission_read_external_storage.
        if ((Build.VERSION.SDK_INT < 33 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))||
                (Build.VERSION.SDK_INT >= 33 && Manifest.permission.READ_MEDIA_IMAGES.equals(permission))) {
            return getString(R.string.permission_write_external_storage);
        }

        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return getString(R.string.permission_record_audio);
        }
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return getString(R.string.notification_ask_title);
        }
        if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return getString(R.string.permission_read_external_storage);
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return getString(R.string.permission_read_phone_state);
        }
        // Any other permission, or none set, yields null.
        return null;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public void onPermissionGranted() {
        // Resumes the call action that the fragment held back while it waited for the permission.
        contentFragment.processPendingCallAction();
    }



    @Override
    public void closeSlideMenu() {
        // Toggles the menu: closes it when open, otherwise opens it.
        if (slideMenu.isOpen()) {
            slideMenu.close();
        } else {
            slideMenu.open();
        }
    }

    public void updateMenuState() {
        if (leftMenuFragment != null) {
            leftMenuFragment.dismissAllDialogs();
        }
    }
}
