/*
 * Drives the slide-out side menu: it fills a list of menu rows, turns each tap into a screen
 * launch or a dialog, and runs the update check and the logout. buildMenuItems fills two parallel
 * lists that MenuAdapter reads straight from the fragment. bindMenuItem maps each row position to
 * a fixed item number, and both the enabled state and the click switch use that number. The update
 * check runs off the main thread and posts its result back to show a new-version or upgrade
 * dialog. Logout unbinds push on the network executor, then clears stored credentials and rebuilds
 * the menu, with the shared loading dialog shown around each background task.
 */
package app.incall;

import app.account.AccountState;
import app.push.PushMessageHelper;
import app.push.PushTokenManager;
import app.security.AppConfig;
import app.security.DialogFactory;
import app.session.AutoLoginManager;
import app.support.AppExecutors;
import app.support.AppVersion;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.network.NetworkUtils;
import app.support.SpUtils;
import app.support.ToastUtils;
import app.location.model.VersionResponse;
import app.util.AppUtils;
import app.util.ProgressDialogs;
import app.util.ServerPrefs;

import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.activities.PrivacyPolicyActivity;
import com.solvevik.zalroza.ritto.function.SwitchFunctionActivity;
import com.solvevik.zalroza.ritto.history.HistoryActivity;
import com.solvevik.zalroza.ritto.setting.EnterSettingsPasswordActivity;
import com.solvevik.zalroza.ritto.setting.LogSettingActivity;
import com.solvevik.zalroza.ritto.setting.OpenSourceLicenseActivity;
import com.solvevik.zalroza.ritto.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG = "LeftMenuFragment";

    //recyclerView
    public RecyclerView menuList;

    /**
     * Created once in setupMenuList; until then refreshMenuItems does nothing.
     */
    public MenuAdapter menuAdapter;
    /**
     * Titles and icons are parallel lists: index i in one matches index i in the other, and both
     * hold 9 entries, or 10 on an old server.
     */
    public List<String> menuTitles;
    public List<Integer> menuIcons;
    public Dialog aboutDialog;
    public Dialog upgradeDialog;
    public Dialog logoutDialog;
    /**
     * Created lazily by showLoading and reused; the update check and logout both share it, so each
     * of their paths dismisses it when it finishes.
     */
    public Dialog loadingDialog;
    /**
     * Unlike the other dialogs, it is rebuilt on each showNewVersionDialog call and set to null
     * when dismissed through dismissNewVersionDialog or onDestroy.
     */
    public Dialog newVersionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        menuList=view.findViewById(R.id.settings_function_list);
        view.findViewById(R.id.main_menu_ritto).setOnClickListener(this);

        // The lists must exist before the adapter is built, because getItemCount reads menuTitles
        // directly.
        buildMenuItems();
        setupMenuList();

    }

    private void setupMenuList() {
        menuAdapter = new MenuAdapter(menuTitles, menuIcons);
        menuList.setAdapter(menuAdapter);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fresh LinearLayoutManager defaults to vertical, so the divider is drawn between
        // stacked rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(menuList.getContext(),
                new LinearLayoutManager(getContext()).getOrientation());
        menuList.addItemDecoration(itemDecoration);

    }

    /**
     * This replaces both lists with new instances. The adapter counts and binds the fragment's
     * current lists, so a rebuild may change their length (the old server's row).
     */
    public final void buildMenuItems() {
        // Read again on each rebuild; when true, a Function row is inserted at index 1, giving 10
        // rows instead of 9.
        boolean isOldServer = AppUtils.isOldServer(new SettingsStore(getContext()), getContext());
        menuTitles = new ArrayList<>();
        menuTitles.add(getString(R.string.main_menu_history));
        if (isOldServer) menuTitles.add(getString(R.string.main_menu_function));
        menuTitles.add(getString(R.string.main_menu_settings));
        menuTitles.add(getString(R.string.main_menu_log_setting));
        menuTitles.add(getString(R.string.about));
        menuTitles.add(getString(R.string.upgrade));
        menuTitles.add(getString(R.string.term_of_use));
        menuTitles.add(getString(R.string.privacy_notice));
        menuTitles.add(getString(R.string.open_source_license));
        menuTitles.add(getString(R.string.settings_login_logout));

        // Icons are added in the same order and under the same condition as the titles, since
        // binding indexes both lists by one position.
        menuIcons = new ArrayList<>();
        menuIcons.add(R.mipmap.menu_history);
        if (isOldServer) menuIcons.add(R.mipmap.menu_history);
        menuIcons.add(R.mipmap.menu_settings);
        menuIcons.add(R.mipmap.menu_log_setting);
        menuIcons.add(R.mipmap.menu_about);
        menuIcons.add(R.mipmap.menu_upgrade);
        menuIcons.add(R.mipmap.menu_term_of_use);
        menuIcons.add(R.mipmap.menu_privacy_notice);
        menuIcons.add(R.mipmap.icon_open_library_license);
        menuIcons.add(R.mipmap.menu_exit_account);
    }

    /**
     * Rebuilding re-reads the old-server setting, and rebinding re-checks hasAccountInfo for the
     * account rows; notifyDataSetChanged is needed because the row count may change between 9 and
     * 10.
     */
    public void refreshMenuItems() {
        if (menuAdapter != null) {
            buildMenuItems();
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Covers the about, upgrade and logout dialogs only; the loading and new-version dialogs have
     * their own dismiss methods.
     */
    public void dismissAllDialogs() {
        if (aboutDialog !=null && aboutDialog.isShowing()){
            aboutDialog.dismiss();
        }
        if (upgradeDialog !=null && upgradeDialog.isShowing()){
            upgradeDialog.dismiss();
        }
        if (logoutDialog !=null && logoutDialog.isShowing()){
            logoutDialog.dismiss();
        }
    }

    public void dismissLoading(){
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call creates and shows the dialog through ProgressDialogs; later calls re-show the
     * stored instance instead of creating another.
     */
    public void showLoading() {
        if (loadingDialog==null){
            loadingDialog= ProgressDialogs.showProgress(this.getActivity());
        }else{
            loadingDialog.show();
        }
    }

    /**
     * Each row gets its own click listener at bind time, and that listener captures the item
     * number computed for that position.
     */
    public class MenuAdapter extends RecyclerView.Adapter {

        public List titles;
        public List icons;
        /**
         * Build number of the newest release, set from onResume; when it is null or empty, the
         * upgrade badge stays hidden.
         */
        public String latestVersion;

        public MenuAdapter(List titles, List icons) {
            this.titles = titles;
            this.icons = icons;

            // Because getItemId returns the position, an id names a slot and not a menu entry:
            // once the old-server row appears, id 2 moves from Log setting to Settings.
            setHasStableIds(true);
        }

        public void setLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_menu_item, parent, false);
            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindMenuItem((MenuViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return menuTitles.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Turns a position into the item number used by the enabled check and the click switch.
         * With 10 rows, position 2 gives item 1 (Settings) and position 9 gives item 8 (Logout);
         * with 9 rows the item equals the position, so 0 is History, 1 is Settings and 8 is
         * Logout.
         */
        public void bindMenuItem(MenuViewHolder holder, int position) {
            // The old server's "Function" row sits at 1 (item -1) and moves the rows below it down.
            final int item = menuTitles.size() > 9 && position > 0
                    ? (position == 1 ? -1 : position - 1) : position;
            // Icon and title still come from the raw position, not from the item number.
            holder.iconImage.setImageResource(menuIcons.get(position));
            holder.titleText.setText(menuTitles.get(position));

            // Items 0, 2 and 8 (History, Log setting, Logout) look disabled without stored
            // credentials; the click handler checks hasAccountInfo again, so a row drawn before
            // logout does not open them.
            if (item == 8 || item == 0 || item == 2) {
                holder.titleText.setEnabled(hasAccountInfo());
            } else {
                holder.titleText.setEnabled(true);
            }
            // Only the Upgrade row (item 4) can show the badge, and every other row hides it
            // explicitly, because recycled holders keep their previous visibility.
            if (item == 4) {
                if (latestVersion != null && !latestVersion.isEmpty()
                        && AppUtils.isVersionOlder(LeftMenuFragment.this.getContext(), latestVersion)) {
                    holder.newVersionBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newVersionBadge.setVisibility(View.GONE);
                }

            } else {
                holder.newVersionBadge.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored whenever AppUtils.isClickAllowed() returns false.
                    if (!AppUtils.isClickAllowed()) {
                        return;
                    }
                    // Cases are keyed on the item, not on the title. The order in buildMenuItems
                    // decides which entry each number reaches.
                    switch (item) {
                        case -1:
                            startActivity(new Intent(LeftMenuFragment.this.getActivity(), SwitchFunctionActivity.class));
                            break;
                        case 0:
                            if (hasAccountInfo()) {
                                startActivity(new Intent(LeftMenuFragment.this.getActivity(), HistoryActivity.class));
                            }
                            break;
                        case 1:
                            // A non-empty stored settings password sends the user through the
                            // password screen first; an empty or null one opens settings directly.
                            if(!TextUtils.isEmpty(new SettingsStore(LeftMenuFragment.this.getActivity()).getSetPassword())){
                                Intent intent=new Intent(LeftMenuFragment.this.getActivity(), EnterSettingsPasswordActivity.class);
                                LeftMenuFragment.this.startActivity(intent);
                            }else{
                                LeftMenuFragment.this.startActivity(new Intent(LeftMenuFragment.this.getActivity(), SettingActivity.class));
                            }
                            break;
                        case 2:
                            if (hasAccountInfo()) {
                                startActivity(new Intent(LeftMenuFragment.this.getActivity(), LogSettingActivity.class));
                            }
                            break;
                        case 3:
                            showAboutDialog();
                            break;
                        case 8:
                            if (hasAccountInfo()) {
                                showLogoutDialog();
                            }
                            break;
                        case 4:
                            checkForUpdate();
                            break;
                        case 5:
                            Intent intent= new Intent(LeftMenuFragment.this.getActivity(), PrivacyPolicyActivity.class);
                            // A German locale selects the German terms URL, and any other language
                            // gets the default one; both the URL and the screen title travel as
                            // extras.
                            if (LeftMenuFragment.this.getResources()
                                    .getConfiguration().locale.getLanguage().equals("de")) {
                                intent.putExtra("url", AppConfig.useUrlDe);
                            } else {
                                intent.putExtra("url", AppConfig.useUrl);
                            }
                            intent.putExtra("title", LeftMenuFragment.this.getString(R.string.term_of_use));
                            startActivity(intent);
                            break;
                        case 6:
                            Intent privacyIntent= new Intent(LeftMenuFragment.this.getActivity(), PrivacyPolicyActivity.class);
                            privacyIntent.putExtra("title", getString(R.string.privacy_notice));
                            // Same locale rule as the terms row, applied to the privacy notice
                            // URLs.
                            if (LeftMenuFragment.this.getResources()
                                    .getConfiguration().locale.getLanguage().equals("de")) {
                                privacyIntent.putExtra("url", AppConfig.ruleUrlDe);
                            } else {
                                privacyIntent.putExtra("url", AppConfig.ruleUrl);
                            }
                            LeftMenuFragment.this.startActivity(privacyIntent);
                            break;
                        case 7:
                            LeftMenuFragment.this.startActivity(new Intent(LeftMenuFragment.this.getActivity(), OpenSourceLicenseActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        public static class MenuViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleText;
            public ImageView arrowImage;
            public ImageView iconImage;
            public ImageView newVersionBadge;

            public MenuViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.txtContent);
                iconImage = itemView.findViewById(R.id.imgIcon);
                newVersionBadge = itemView.findViewById(R.id.ivNewVersion);
                rootView = itemView.findViewById(R.id.rlRoot);
                arrowImage = itemView.findViewById(R.id.ivArrowRight);
            }
        }
    }


    /**
     * True only when login is enabled and the current credentials have both a non-empty user name
     * and password; each call reads a new SettingsStore, so the result follows the latest saved
     * credentials.
     */
    public boolean hasAccountInfo() {
        SettingsStore settingse = new SettingsStore(getContext());
        AccountInfo accountInfoe = settingse.getCurrentCredentials();
        return settingse.isLoginEnabled() && !TextUtils.isEmpty(
                accountInfoe.userName) && !TextUtils.isEmpty(accountInfoe.password);
    }

    /**
     * The field is nulled only when the dialog was showing; a dialog that is already hidden stays
     * referenced.
     */
    public void dismissNewVersionDialog() {
        if (newVersionDialog != null && newVersionDialog.isShowing()) {
            newVersionDialog.dismiss();
            newVersionDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed whether or not it is showing, and the reference is dropped
        // before the fragment is torn down.
        if (newVersionDialog != null) {
            newVersionDialog.dismiss();
            newVersionDialog = null;
        }
        super.onDestroy();
    }

    public void closeMenu() {
        MainMenuHost host = getMenuHost();
        if (host != null) {
            host.closeSlideMenu();
        }
    }

    /**
     * Returns null when the fragment is detached, when its activity is finishing, or when the
     * activity does not implement MainMenuHost; closeMenu then does nothing.
     */
    public MainMenuHost getMenuHost() {
        Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (activity instanceof MainMenuHost) {
            return (MainMenuHost) activity;
        }
        return null;
    }

    /**
     * Closes the side menu, cancels any earlier new-version dialog and builds a new one. A null or
     * empty release note falls back to the default upgrade title. The dialog is not cancelable, so
     * back presses and outside taps leave it open and one of its two buttons has to close it.
     */
    public void showNewVersionDialog(String newVersionRelease) {
        closeMenu();
        if (newVersionDialog != null)
            newVersionDialog.cancel();
        newVersionDialog = new Dialog(getContext(), R.style.my_dialog);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_new_verion_notice_layout, null);
        TextView content = view.findViewById(R.id.txt_content);

        String message = newVersionRelease;
        boolean messageEmpty = message == null || message.isEmpty();
        if (messageEmpty) {
            message = getString(R.string.upgrade_default_title);
        }
        content.setText(message);

        TextView ok_btn = view.findViewById(R.id.dialog_button_ok);
        TextView cancel_btn = view.findViewById(R.id.dialog_button_cancel);
        // The dialog_button_cancel view runs onNewVersionCancelClick, which calls
        // AppUtils.openGooglePlay; dialog_button_ok only records the time and closes the dialog.
        cancel_btn.setOnClickListener(this::onNewVersionCancelClick);
        ok_btn.setOnClickListener(this::onNewVersionOkClick);

        newVersionDialog.setCancelable(false);
        newVersionDialog.setContentView(view);
        newVersionDialog.show();
    }

    /**
     * The loading dialog is shown on the calling thread; fetchLatestVersion then runs on the disk
     * I/O executor and posts its outcome back to the main executor, where the dialogs are touched.
     */
    public final void checkForUpdate() {
        showLoading();

        AppExecutors.getDiskIoExecutor().execute(this::fetchLatestVersion);
    }

    public final void fetchLatestVersion() {
        // A network type of 0 is treated as no network, as the failure log says: the request is
        // skipped and the failure path runs on the main executor.
        if (NetworkUtils.getNetworkType(getContext()) == 0) {
            AppExecutors.getMainExecutor().execute(this::onUpdateCheckFailed);
            return;
        }
        // The call is synchronous; its result is handed to the main executor so the dialogs are
        // shown there.
        VersionResponse versionResponse = AppUtils.getNewVersion();

        AppExecutors.getMainExecutor().execute(() -> handleVersionResponse(versionResponse));
    }

    public final void onUpdateCheckFailed() {
        dismissLoading();
        // With FeatureFlags disabled, an empty message is logged instead.
        Logger.d(LOG_TAG, (!FeatureFlags.isEnabled()) ? "" : "get newVersion : no network");
        ToastUtils.showToastResAsync(getContext(), R.string.opendoor_no_timeout, 0, true, false);
    }

    /**
     * Runs on the main executor. A failed response only shows the timeout toast. On success the
     * build number and release note are saved first. They stay saved only when a version is
     * present and the installed app is older; otherwise both are cleared and the no-update dialog
     * follows. For example, a build number newer than the installed one opens showNewVersionDialog
     * with the release note.
     */
    public final void handleVersionResponse(VersionResponse versionResponse) {
        dismissLoading();
        Logger.d(LOG_TAG, (!FeatureFlags.isEnabled()) ? "" : "versionResponse = " + versionResponse.toString());

        if (!versionResponse.isSuccess()) {
            ToastUtils.showToastResAsync(getContext(), R.string.opendoor_no_timeout, 0, true, false);
            return;
        }

        SpUtils.saveValue(getContext(), "newVersion", versionResponse.getBuildNo());
        SpUtils.saveValue(getContext(), "releaseNotice", versionResponse.getReleaseNote());

        if (versionResponse.getVersion() != null &&
                AppUtils.isVersionOlder(getContext(), versionResponse.getBuildNo())) {
            showNewVersionDialog(versionResponse.getReleaseNote());
        } else {
            SpUtils.saveValue(getContext(), "newVersion", "");
            SpUtils.saveValue(getContext(), "releaseNotice", "");
            // hasNewVersion is passed as false, so the upgrade dialog shows the no-new-version
            // tip.
            showUpgradeDialog(false, versionResponse.getVersion());
        }
    }

    /**
     * Closes the side menu, then does nothing more if the about dialog is already showing.
     */
    public final void showAboutDialog() {

        closeMenu();

        if (aboutDialog != null && aboutDialog.isShowing()) {
            return;
        }
        // The build number is only appended when the debug flag is set
        String build = (FeatureFlags.isDebug()) ? "(" + AppVersion.getVersionCode(getActivity()) + ")" : "";
        String title = getString(R.string.about_version) + " " + AppVersion.getVersionName(requireActivity());
        String about = title + build;
        aboutDialog = DialogFactory.createDialog(getContext(),
                getString(R.string.about),
                about,
                null,
                getString(R.string.notify_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (aboutDialog != null) {
                            aboutDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Checks run when the confirm button is clicked: missing credentials, a last login over LAN,
     * or an empty user name or password end the flow right after the dismiss, with no loading
     * dialog and no network work.
     */
    public final void showLogoutDialog() {

        closeMenu();

        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }
        logoutDialog = DialogFactory.createDialog(
                getContext(),
                getString(R.string.log_out_title),
                getString(R.string.settings_login_logout_confirm),
                getString(R.string.notify_cancel),
                getString(R.string.notify_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (logoutDialog != null) {
                            logoutDialog.dismiss();
                        }

                        final SettingsStore settings = new SettingsStore(getContext());
                        final AccountInfo accountInfo = settings.getCurrentCredentials();
                        if (accountInfo == null || settings.isLastLoginLan() ||
                                TextUtils.isEmpty(accountInfo.password) || TextUtils.isEmpty(accountInfo.userName)) {
                            return;
                        }

                        showLoading();
                        // The credentials and store checked above are passed to the worker, which
                        // uses those same objects.
                        AppExecutors.getNetworkExecutor().execute(() -> performLogout(accountInfo, settings));
                    }

                    // Runs off the main thread. Push retries and workers are cancelled before the
                    // unbind call, whatever its result. Only a successful unbind clears the push
                    // and mute preferences, stops auto relogin, marks the account logged out,
                    // clears the extra server and resets the credentials; a failure leaves all of
                    // these untouched and shows a toast.
                    public final void performLogout(AccountInfo accountInfo, SettingsStore settings) {
                        // Pending push-token registration retries and the token refresh worker are
                        // stopped before unbinding.
                        PushTokenManager.getInstance().cancelRegisterRetry();
                        PushTokenManager.getInstance().cancelAllWorkers();

                        if (PushMessageHelper.unbind(accountInfo.server, accountInfo.userName)) {
                            SpUtils.saveValue(getContext(), "register_token_status", "Fail");
                            SpUtils.saveValue(getContext(), "register_token_time", "");
                            SpUtils.saveValue(getContext(), "muteNotiEnable", "");
                            SpUtils.saveValue(getContext(), "xmuteStartTime", "");
                            SpUtils.saveValue(getContext(), "xmuteEndTime", "");
                            AutoLoginManager.getInstance().stopRelogin();

                            AccountState.getInstance().setLoggedOut(true);

                            ServerPrefs.setExServer(getContext(), "");
                            settings.resetCredentials();

                            // The refresh is posted to the main executor because it touches the
                            // adapter; after resetCredentials, hasAccountInfo returns false and
                            // the account rows render disabled. The broadcast action is the
                            // literal string shown, so receivers must register that exact text.
                            AppExecutors.getMainExecutor().execute(this::refreshMenuOnMain);
                            getContext().sendBroadcast(new Intent("Intent.ACTION_LOGOUT_REFRESH"));
                        } else {
                            ToastUtils.showToastAsync(getContext(),
                                    getString(R.string.logout_failed), 0, true, false);
                        }
                        // Posted on both success and failure, so the loading dialog shown before
                        // the worker started is closed either way.
                        AppExecutors.getMainExecutor().execute(this::dismissLoadingOnMain);
                    }

                    // These helpers live on the anonymous listener so they can be posted to the
                    // main executor as method references.
                    public final void refreshMenuOnMain() {
                        refreshMenuItems();
                    }

                    public final void dismissLoadingOnMain() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Stores the current time in milliseconds, as a decimal string, under updateTime, then closes
     * the dialog; it expects newVersionDialog to have been set by showNewVersionDialog.
     */
    public final void onNewVersionOkClick(View view) {
        SpUtils.saveValue(getContext(), "updateTime", String.valueOf(System.currentTimeMillis()));
        newVersionDialog.dismiss();
    }

    public final void onNewVersionCancelClick(final View view) {
        newVersionDialog.dismiss();
        AppUtils.openGooglePlay(requireActivity());
    }

    /**
     * Closes the side menu and returns early if an upgrade dialog is already showing. Otherwise it
     * builds the dialog, and hasNewVersion chooses between the new-version tip filled with
     * serverVersion and the no-new-version tip.
     */
    public final void showUpgradeDialog(final boolean hasNewVersion, final String serverVersion) {
        closeMenu();
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        String noNeedUpdate = getString(R.string.update_no_new_version_tip);
        String needUpdate = getString(R.string.update_has_new_version_tip, serverVersion);

        String message = hasNewVersion ? needUpdate : noNeedUpdate;

        upgradeDialog = DialogFactory.createDialog(
                getContext(),
                getString(R.string.upgrade),
                message,
                null,
                getString(R.string.notify_ok),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (upgradeDialog != null) {
                            upgradeDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Only the main_menu_ritto view registers this listener, in onViewCreated; tapping it closes
     * the side menu.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_menu_ritto) {
            closeMenu();
        }
    }

    public void onMenuHidden() {
    }

    /**
     * Rebuilds the rows on each resume so login and server changes show up. It then reads the
     * saved build number back through CryptoUtil.decryptQuietly to drive the Upgrade row's badge,
     * which needs menuAdapter to exist already from onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMenuItems();
        String mNewVersion = CryptoUtil.decryptQuietly(SpUtils.readValue(getContext(), "newVersion"));
        menuAdapter.setLatestVersion(mNewVersion);
    }

}
