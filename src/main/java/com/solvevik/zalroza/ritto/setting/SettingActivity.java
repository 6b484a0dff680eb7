/*
 * Shows the settings screen: a list of four entries that either opens a separate activity per
 * entry or, when the layout has a settings_function container, swaps a matching fragment into that
 * container beside the list. onCreate registers a registration-state listener, finds the views,
 * builds the adapter and menu, and in the two-pane case opens the connect fragment. Each
 * registration-state callback rebuilds the menu on the main executor. selectedIndex,
 * currentFunction and menuItems are shared between the click path, the adapter and the fragment
 * switching.
 */
package com.solvevik.zalroza.ritto.setting;

import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.internalserver.InternalServerFragment;
import app.internalserver.PasscodeFragment;
import app.internalserver.RingtoneFragment;
import app.internalserver.ServerConnectFragment;
import app.security.AppConfig;
import app.session.AppContext;
import app.session.BaseActivity;
import zalroza.settings.AccountInfo;
import zalroza.settings.SettingsStore;
import app.support.AppExecutors;
import app.support.CryptoUtil;
import app.support.ObjectUtils;
import app.support.SpUtils;
import app.util.RingtoneUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.base.ZalrozaApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    /**
     * Replaced as a whole list by populateMenu; the adapter reads it by position, and a null list
     * gives zero rows.
     */
    public List<String> menuItems;
    public SettingAdapter adapter;
    public ListView listView;
    /**
     * Null when the inflated layout has no settings_function view; this null check, not isTwoPane,
     * decides between fragments and activities and whether rows get a selection highlight.
     */
    public FrameLayout functionContainer;
    public MessageClient statusManager;
    public boolean isTwoPane;
    /**
     * Title of the last fragment shown; showFragment compares the requested title against it to
     * avoid replacing a fragment with the same function.
     */
    public String currentFunction;
    public Fragment currentFragment;

    /**
     * Starts at 0, the connect entry, which matches the connect fragment opened at startup in the
     * two-pane layout.
     */
    public int selectedIndex = 0;

    /**
     * Given to ServerConnectFragment; a mode change swaps in an InternalServerFragment for the
     * internal or external variant through openFunction, keyed by title strings that are not list
     * entries.
     */
    public ServerConnectFragment.OnModeChangeListener serverModeListener = isInternal -> {
        if (isInternal) {
            openFunction(getString(R.string.settings_server_inter));
        } else {
            openFunction(getString(R.string.settings_server_exter));
        }
    };


    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) ->
            selectItem(position);


    public ResponseReceiver statusListener = new ResponseReceiver() {
        @Override
        public void onRegState(int status, String info) {
            // onRegState may be called off the UI thread, and populateMenu notifies the list
            // adapter, so the rebuild is posted to the main executor instead of running here.
            AppExecutors.getMainExecutor().execute(new Runnable() {
                public void run() {
                    populateMenu(status == 101);
                }
            });
        }
    };

    private void initToolbar() {
        TextView tvTitle = findViewById(R.id.menu_title_text);
        tvTitle.setText(R.string.main_menu_settings);

        View back = findViewById(R.id.set_back);
        back.setOnClickListener(v -> finish());
    }

    public final class ViewHolder {
        public TextView titleText;
        public TextView tipText;
        public ImageView iconView;
        public RelativeLayout rootView;
    }

    public class SettingAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public SettingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }


        /**
         * Reads a fresh SettingsStore on every call and is true only when login is enabled and
         * both the WAN user name and password are non-empty. It greys out the mute row and blocks
         * opening the mute screen, and runs on every bind of that row.
         */
        public boolean hasMuteConfig(Context context){
            SettingsStore store = new SettingsStore(context);
            AccountInfo info = store.getWanCredentials();
            boolean hasSip = store.isLoginEnabled();
            return hasSip && !TextUtils.isEmpty(info.userName) && !TextUtils.isEmpty(info.password);
        }

        @Override
        public int getCount() {
            // Guards against getCount being asked before populateMenu has created the list.
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Standard holder recycling: views are looked up once per inflated row and reused
            // through the tag, so every branch below must set each visibility and colour it
            // touches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_settings_item, null);
                holder.titleText = convertView.findViewById(R.id.setting_function_infor);
                holder.iconView = convertView.findViewById(R.id.setting_function_img);
                holder.tipText = convertView.findViewById(R.id.setting_function_tip);
                holder.rootView = convertView.findViewById(R.id.rlRootView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(menuItems.get(position));
            holder.titleText.setVisibility(View.VISIBLE);
            // The ringtone row's tip is the name at the stored ringtone index in
            // RingtoneUtils.ringtoneNames.
            if (menuItems.get(position).equals(getString(R.string.settings_ringtone))) {
                holder.tipText.setText(RingtoneUtils.ringtoneNames[RingtoneUtils.getRingtoneIndex(SettingActivity.this)]);
                holder.tipText.setVisibility(View.VISIBLE);
            } else {
                holder.tipText.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE hides the icon while keeping its space in the row layout.
            if (menuItems.get(position).equals(getString(R.string.settings_login_logout)) ||
                    menuItems.get(position).equals(getString(R.string.settings_nologin_logout))) {
                holder.iconView.setVisibility(View.INVISIBLE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
            }

            if (menuItems.get(position).equals(getString(R.string.settings_mute))) {
                //=========================1.根据配置刷新tipText提示内容 ===========================
                String flag = SpUtils.readValue(SettingActivity.this, "muteNotiEnable");
                Log.d("SettingActivity", "  *** flag:" + flag);
                // The stored flag is encrypted, and an empty stored value is shown as mute off.
                if (TextUtils.isEmpty(flag)) {
                    holder.tipText.setText(getString(R.string.mute_off));
                } else {
                    String tmp = CryptoUtil.decryptQuietly(flag);
                    Log.d("SettingActivity", "  *** tmp:" + tmp);
                    if (!TextUtils.isEmpty(tmp)) {
                        try {
                            // 1: on, 0: off, 2: timed
                            int val = Integer.parseInt(CryptoUtil.decryptQuietly(flag));
                            if (val == 1) {
                                holder.tipText.setText(getString(R.string.mute_on));
                            } else if (val == 0) {
                                holder.tipText.setText(getString(R.string.mute_off));
                            } else if (val == 2) {
                                String startTime = SpUtils.readValue(SettingActivity.this, "xmuteStartTime");
                                String endTime = SpUtils.readValue(SettingActivity.this, "xmuteEndTime");
                                holder.tipText.setText(getString(R.string.mute_note_info, CryptoUtil.decryptQuietly(startTime), CryptoUtil.decryptQuietly(endTime)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.tipText.setText(getString(R.string.mute_on));
                        }
                    }
                }

                //=========== 2.根据网络是否登陆刷新menu 菜单是否可用状态 ===================
                holder.titleText.setTextColor(getColor(hasMuteConfig(parent.getContext())
                        ? R.color.black : R.color.exit_grey));
                // The mute row always shows its tip, so it is not left GONE from the earlier
                // non-ringtone branch when the view is recycled.
                holder.tipText.setVisibility(View.VISIBLE);

            } else {
                holder.titleText.setTextColor(getColor(R.color.black));
            }

            // The highlight applies only in the two-pane layout: the row at selectedIndex is light
            // grey and every other row is reset to white, because recycled views keep their old
            // background.
            if (functionContainer != null) {
                if (position == selectedIndex)
                    convertView.setBackgroundColor(getResources().getColor(R.color.light_grey));
                else
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return convertView;
        }
    }

    /**
     * Single-pane dispatch by title: connect, passcode and ringtone each start their activity,
     * mute starts only when hasMuteConfig is true, and any other title does nothing.
     */
    public final void launchMenuTarget(String title) {

        if (title.equals(getString(R.string.settings_connect))) {
            Intent intent = new Intent(SettingActivity.this, LoginChooseActivity.class);
            startActivity(intent);
        } else if (title.equals(getString(R.string.settings_passcode))) {
            startActivity(new Intent(SettingActivity.this, PasswordSettingActivity.class));
        } else if (title.equals(getString(R.string.settings_ringtone))) {
            startActivity(new Intent(SettingActivity.this, RingtoneActivity.class));
        } else if (title.equals(getString(R.string.settings_mute))) {
            // 需要判断是否联网
            if(adapter.hasMuteConfig(SettingActivity.this)) {
                Intent intent = new Intent(SettingActivity.this, MuteSettingsActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * When fragTag equals currentFunction the transaction is committed empty, leaving the current
     * fragment in place. This is why openFunction updates currentFunction only after calling here.
     * The fixed tag "fragment" is reused for every function.
     */
    public final void showFragment(String fragTag, Fragment targetFrag) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!ObjectUtils.equal(fragTag, currentFunction)) {
            transaction.replace(R.id.settings_function, targetFrag, "fragment");
        }
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareWindow();

        setContentView(R.layout.activity_settings);
        statusManager = ServiceLocator.getInstance();
        statusManager.addListener(statusListener);
        isTwoPane = AppContext.isTablet;

        initToolbar();

        listView = findViewById(R.id.settings_function_list);

        functionContainer = findViewById(R.id.settings_function);

        // Must run after listView is found, because it attaches the adapter and click listener to
        // it.
        setupAdapter();

        // In two-pane mode the connect fragment is shown at startup so the detail area is not
        // empty and matches the highlighted first row.
        if (functionContainer != null) {
            openFunction(getString(R.string.settings_connect));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZalrozaApplication.setLastTag(null);
        // Pairs with the addListener call in onCreate so the status manager drops this activity's
        // listener.
        statusManager.removeListener(statusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When AppConfig.disabledFlag is set the screen closes on every resume; otherwise the rows
        // are redrawn so the ringtone and mute tips show changes made in the activities launched
        // from here.
        if (AppConfig.disabledFlag) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void populateMenu(boolean isConnected) {
        // A new list is built on each call, and insertion order fixes the positions: connect 0,
        // passcode 1, ringtone 2, mute 3.
        menuItems = new ArrayList<String>();
        menuItems.add(getString(R.string.settings_connect));
        menuItems.add(getString(R.string.settings_passcode));
        menuItems.add(getString(R.string.settings_ringtone));
        menuItems.add(getString(R.string.settings_mute));
        adapter.notifyDataSetChanged();
    }


    /**
     * Maps a title to a new fragment instance. The mute title and any unmatched title leave
     * targetFrag null, so nothing is shown and currentFunction stays unchanged; in two-pane mode
     * tapping mute only moves the highlight.
     */
    public final void openFunction(String function) {
        Fragment targetFrag = null;

        if (function.equals(getString(R.string.settings_connect))) {
            ServerConnectFragment frag = new ServerConnectFragment();
            targetFrag = frag;

            frag.setModeListener(serverModeListener);

        } else if (function.equals(getString(R.string.settings_passcode))) {
            PasscodeFragment frag = new PasscodeFragment();
            targetFrag = frag;
        } else if (function.equals(getString(R.string.settings_server_inter))) {
            InternalServerFragment frag = new InternalServerFragment();
            targetFrag = frag;

            Bundle arguments = new Bundle();
            // The internal or external flag travels as the string "true" or "false" under
            // "isInternal" and is handed to readArguments directly.
            arguments.putString("isInternal", String.valueOf(true));
            frag.readArguments(arguments);
        } else if (function.equals(getString(R.string.settings_server_exter))) {
            InternalServerFragment frag = new InternalServerFragment();
            targetFrag = frag;

            Bundle arguments = new Bundle();
            arguments.putString("isInternal", String.valueOf(false));
            frag.readArguments(arguments);
        } else if (function.equals(getString(R.string.settings_ringtone))) {
            RingtoneFragment frag = new RingtoneFragment();
            targetFrag = frag;
        }
        if (targetFrag != null) {
            showFragment(function, targetFrag);

            // Recorded after showFragment so that its comparison used the previous function's
            // title.
            currentFunction = function;
            currentFragment = targetFrag;
        }
    }

    /**
     * The highlight is updated before dispatch, so the tapped row turns grey even when the
     * dispatch ends up doing nothing.
     */
    public final void selectItem(int position) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();

        if (functionContainer != null) {
            openFunction(menuItems.get(position));
        } else {
            launchMenuTarget(menuItems.get(position));
        }
    }

    public final void setupAdapter() {
        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The initial menu uses the current registration state, compared against 101; later
        // changes arrive through statusListener.
        int status = statusManager.getRegState();
        boolean isConnected = status == 101;
        populateMenu(isConnected);
    }
}
