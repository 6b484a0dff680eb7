/*
 * Shows and edits a three-state notification mute setting (flag 0, 1 or 2, where 2 adds a
 * start/end time window) and keeps it in step with values read and written through
 * AppUtils.getMuteNotiInfo and setMuteNotiInfo. On create, views are bound and the encrypted
 * preference values are decrypted and shown at once. A background single-thread executor then
 * fetches the AppUtils values; if they differ from what was stored, those values, converted from
 * UTC "HH:mm" to local time, replace the display and the preferences. Taps on the bars and time
 * pickers only change the views and muteFlag, while the save button sends the flag and
 * UTC-converted times encrypted and, on success, writes them to preferences. The static helpers
 * convert times between UTC and local time and decide from the ringer mode and the stored window
 * whether vibration or sound is needed.
 */
package com.solvevik.zalroza.ritto.setting;

import app.dialog.DialogUtils;
import app.incall.InCallFragment;
import app.location.model.MuteNotiInfoBean;
import app.session.BaseActivity;
import app.support.AppExecutors;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.SpUtils;
import app.support.ToastUtils;
import app.util.AppUtils;
import app.util.ProgressDialogs;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MuteSettingsActivity(免打扰设置界面）
 */
public class MuteSettingsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MuteSettingsActivity";
    public RelativeLayout muteOnBar, muteDefinitionBar;
    public LinearLayout definitionInfoBar;
    public Button saveButton;
    public ImageView muteOnIcon, definitionIcon, muteOffIcon;
    public TextView startTimeText, endTimeText, durationText;
    /**
     * Current selection, sent as a string by the save button: 0 goes with the mute-on icon, 1 with
     * the mute-off icon, 2 with the custom-time icon and the info bar. updateViews and the bar
     * clicks set it.
     */
    public int muteFlag = 0;

    /**
     * Single-thread executor for the background fetch or save; saveSettings shuts down the
     * previous one and replaces it, and onPause shuts down whichever is current.
     */
    public ExecutorService executor;
    /**
     * Created lazily by showLoading and then reused, so the fetch and the save share one progress
     * dialog.
     */
    public Dialog loadingDialog;

    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.menu_title_text);
        titleText.setText(R.string.settings_mute);
        // The back control only closes the screen, so choices that were not saved are dropped.
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuteSettingsActivity.this.finish();
            }
        });
    }

    private void bindViews() {

        muteOnBar = findViewById(R.id.mute_off_bar);
        muteOnBar.setOnClickListener(this);

        muteDefinitionBar = findViewById(R.id.mute_definition_bar);
        muteDefinitionBar.setOnClickListener(this);

        muteOnBar = findViewById(R.id.mute_on_bar);
        muteOnBar.setOnClickListener(this);

        // Made visible only for flag 2.
        definitionInfoBar = findViewById(R.id.mute_definition_info_bar);

        muteOffIcon = findViewById(R.id.mute_offf_iv);
        definitionIcon = findViewById(R.id.mute_definition_iv);
        muteOnIcon = findViewById(R.id.mute_on_iv);

        startTimeText = findViewById(R.id.mute_start_time);
        startTimeText.setOnClickListener(this);

        endTimeText = findViewById(R.id.mute_end_time);
        endTimeText.setOnClickListener(this);

        saveButton = findViewById(R.id.set_mute_save);
        saveButton.setOnClickListener(this);

        durationText = findViewById(R.id.duration_tv);
    }


    /**
     * Preferences are shown first so the screen is filled before the background call returns; the
     * stored strings are decrypted for display but kept as read for the later comparison.
     */
    public final void loadMuteSettings() {
        String t_muteFlag = SpUtils.readValue(this, "muteNotiEnable");
        String startTime = SpUtils.readValue(this, "xmuteStartTime");
        String endTime = SpUtils.readValue(this, "xmuteEndTime");
        updateViews(CryptoUtil.decryptQuietly(t_muteFlag),CryptoUtil.decryptQuietly(startTime),CryptoUtil.decryptQuietly(endTime));

        showLoading();
        // A new executor is made on every call; onPause shuts it down.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the result is handed to the main executor because
                // onInfoLoaded touches views and the dialog.
                MuteNotiInfoBean muteNotiInfoBean=AppUtils.getMuteNotiInfo(MuteSettingsActivity.this,"");
                AppExecutors.getMainExecutor().execute(() -> onInfoLoaded(muteNotiInfoBean,t_muteFlag,startTime,endTime));
            }

            private void onInfoLoaded(MuteNotiInfoBean muteNotiInfoBean,String t_muteFlag,String startTime,String endTime) {
                hideLoading();
                // A null result leaves the preference values on screen.
                if(muteNotiInfoBean!=null){
                    // Refresh when no flag is stored, or when a non-empty stored value differs
                    // from the fetched one; an empty stored start or end time alone does not
                    // trigger it. Equal values skip both the view update and the preference
                    // writes.
                    if(TextUtils.isEmpty(t_muteFlag)
                            ||(!TextUtils.isEmpty(t_muteFlag)&&!t_muteFlag.equals(muteNotiInfoBean.getMuteNotiEnable()))
                            ||(!TextUtils.isEmpty(startTime)&&!startTime.equals(muteNotiInfoBean.getMuteStartTime()))
                            ||(!TextUtils.isEmpty(endTime)&&!endTime.equals(muteNotiInfoBean.getMuteEndTime()))){
                        // Fetched times are UTC "HH:mm"; for example "13:30" shows as "21:30" in a
                        // zone at UTC+8 with no daylight time.
                        updateViews(muteNotiInfoBean.getMuteNotiEnable(),
                                utcTimeToLocal(muteNotiInfoBean.getMuteStartTime()),
                                utcTimeToLocal(muteNotiInfoBean.getMuteEndTime()));
                        Logger.d(TAG, FeatureFlags.isEnabled() ? "   get Flag:" + muteNotiInfoBean.getMuteNotiEnable()+"  getMuteStartTime:" + muteNotiInfoBean.getMuteStartTime()+"  getMuteEndTime:" + muteNotiInfoBean.getMuteEndTime() : "");
                        //save
                        SpUtils.saveValue(MuteSettingsActivity.this, "muteNotiEnable", muteNotiInfoBean.getMuteNotiEnable());
                        // The preferences receive the local-time form, the same form that
                        // saveSettings stores.
                        SpUtils.saveValue(MuteSettingsActivity.this, "xmuteStartTime",utcTimeToLocal(muteNotiInfoBean.getMuteStartTime()));
                        SpUtils.saveValue(MuteSettingsActivity.this, "xmuteEndTime",utcTimeToLocal(muteNotiInfoBean.getMuteEndTime()));
                    }
                }
            }
        });
    }

    /**
     * Parses the flag and applies it to the icons. An empty or unparsable flag leaves muteFlag as
     * it was and lays the views out as flag 0, while a number other than 0, 1 or 2 sets muteFlag
     * but changes no visibility.
     */
    public final void updateViews(String sMuteFlag,String startTime,String endTime) {
        int tmpFlag = 0;
        try {
            if(!TextUtils.isEmpty(sMuteFlag)){
                tmpFlag = Integer.parseInt(sMuteFlag);
                muteFlag=tmpFlag;
                Logger.d(TAG, FeatureFlags.isEnabled() ? "   tmpFlag:" + tmpFlag : "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty times fall back to 22:00 and 06:00, which updateDuration shows as 8 h.
        if (TextUtils.isEmpty(startTime)) {
            startTime = "22:00";
        }
        if (startTimeText != null) {
            Logger.d(TAG, FeatureFlags.isEnabled() ? "   startTime:" + startTime : "");
            startTimeText.setText(startTime);
        }

        if (TextUtils.isEmpty(endTime)) {
            endTime = "06:00";
        }
        if (endTimeText != null) {
            Logger.d(TAG, FeatureFlags.isEnabled() ? "   endTime:" + endTime : "");
            endTimeText.setText(endTime);
        }

        // Runs with the defaulted values, so the duration label never gets empty strings from
        // here.
        updateDuration(startTime, endTime);

        if (tmpFlag == 0) {
            muteOffIcon.setVisibility(View.GONE);
            muteOnIcon.setVisibility(View.VISIBLE);
            definitionIcon.setVisibility(View.GONE);
            definitionInfoBar.setVisibility(View.GONE);
        } else if (tmpFlag == 1) {
            muteOffIcon.setVisibility(View.VISIBLE);
            muteOnIcon.setVisibility(View.GONE);
            definitionIcon.setVisibility(View.GONE);
            definitionInfoBar.setVisibility(View.GONE);
        } else if (tmpFlag == 2) {
            muteOffIcon.setVisibility(View.GONE);
            muteOnIcon.setVisibility(View.GONE);
            definitionIcon.setVisibility(View.VISIBLE);
            definitionInfoBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts both "H:mm" strings to minutes since midnight and shows the span in whole hours,
     * rounding up only when the leftover minutes exceed 30. Each string must split on ':' into two
     * numeric parts, or parsing throws.
     */
    public final void updateDuration(String start, String end) {

        int hours = 0;
        // If either side is empty, the label shows "(0 h)".
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            durationText.setText("(" + 0 + " h)");
            return;
        }

        String[] start_arr = start.split(":");
        String[] end_arr = end.split(":");

        int starttime = Integer.parseInt(start_arr[0]) * 60 + Integer.parseInt(start_arr[1]);
        int endtime = Integer.parseInt(end_arr[0]) * 60 + Integer.parseInt(end_arr[1]);
        //          08:00            19:00
        if (starttime < endtime) { //同一天
            // Same-day window: 08:00 to 19:00 is 480 to 1140, which is 660 minutes, so 11 h. 08:00
            // to 09:31 is 91 minutes, 1 h with 31 left over, so 2 h, while 09:30 stays 1 h.
            hours = (endtime - starttime) / 60;
            if ((endtime - starttime) % 60 > 30) {
                hours = hours + 1;
            }
        } else if (starttime > endtime) { //第二天
            // Window across midnight: 22:00 to 06:00 is 1440 - 1320 + 360 = 480 minutes, so 8 h.
            hours = (24 * 60 - starttime + endtime) / 60;
            if ((24 * 60 - starttime + endtime) % 60 > 30) {
                hours = hours + 1;
            }
        } else { //24小时
            // Equal start and end times count as a full day.
            hours = 24;
        }
        Logger.d(TAG, FeatureFlags.isEnabled() ? "compareTimes: starttime:" + starttime + "  endtime:" + endtime + "  showhh:" + hours : "");

        durationText.setText("(" + hours + " h)");
    }

    @Override
    public void onClick(View v) {
        // The three bar taps only switch icons and muteFlag; nothing is stored until save.
        if (v.getId() == R.id.mute_off_bar) {
            muteOffIcon.setVisibility(View.VISIBLE);
            muteOnIcon.setVisibility(View.GONE);
            definitionIcon.setVisibility(View.GONE);
            definitionInfoBar.setVisibility(View.GONE);
            muteFlag=1;

        } else if (v.getId() == R.id.mute_definition_bar) { //自定义时间
            muteOffIcon.setVisibility(View.GONE);
            muteOnIcon.setVisibility(View.GONE);
            definitionIcon.setVisibility(View.VISIBLE);
            definitionInfoBar.setVisibility(View.VISIBLE);
            muteFlag=2;
        } else if (v.getId() == R.id.mute_on_bar) {
            muteOffIcon.setVisibility(View.GONE);
            muteOnIcon.setVisibility(View.VISIBLE);
            definitionIcon.setVisibility(View.GONE);
             definitionInfoBar.setVisibility(View.GONE);
            muteFlag=0;
        } else if (v.getId() == R.id.mute_start_time) { //选择开始时间
            // The picker opens at the current text; the cancel listener does nothing.
            DialogUtils.showTimePickerDialog(MuteSettingsActivity.this,
                    getString(R.string.mute_start_time),
                    "",
                    getString(R.string.cancel),
                    getString(R.string.button_ok),
                    startTimeText.getText().toString(), true,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new OnTimeSetListener() {
                        @Override
                        public void onTimeSelected(String hh, String mm) {
                            Logger.d(TAG, FeatureFlags.isEnabled() ? "onTimeData start time: hh=" + hh + "    mm=" + mm : "");
                            if (startTimeText != null) {
                                // Minutes are padded to two digits but hours are not, so hh "9"
                                // and mm "5" give "9:05"; updateDuration still parses this.
                                startTimeText.setText(hh + ":" + (mm.length() > 1 ? mm : ("0" + mm)));
                                String startTime = startTimeText.getText().toString();
                                String endTime = endTimeText.getText().toString();

                                updateDuration(startTime, endTime);
                            }

                        }
                    });

        } else if (v.getId() == R.id.mute_end_time) { //选择结束时间
            DialogUtils.showTimePickerDialog(MuteSettingsActivity.this,
                    getString(R.string.mute_end_time),
                    "",
                    getString(R.string.cancel),
                    getString(R.string.button_ok),
                    endTimeText.getText().toString(), true,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new OnTimeSetListener() {
                        @Override
                        public void onTimeSelected(String hh, String mm) {
                            Logger.d(TAG, FeatureFlags.isEnabled() ? "onTimeData end time: hh=" + hh + "    mm=" + mm : "");
                            if (endTimeText != null) {
                                // Same padding as the start picker, then the duration is
                                // recomputed from both texts.
                                endTimeText.setText(hh + ":" + (mm.length() > 1 ? mm : ("0" + mm)));
                                String startTime = startTimeText.getText().toString();
                                String endTime = endTimeText.getText().toString();
                                updateDuration(startTime, endTime);
                            }

                        }
                    });

        } else if (v.getId() == R.id.set_mute_save) { //save
            Logger.d(TAG, FeatureFlags.isEnabled() ? "onClick: saveChange" : "");
            if(startTimeText!=null&&endTimeText!=null){
                String startTime = startTimeText.getText().toString();
                String endTime = endTimeText.getText().toString();
                Logger.d(TAG, FeatureFlags.isEnabled() ? "onClick: saveChange startTime：" + startTime+"   endTime："+endTime : "");
                // Sends the selection and the displayed local times; the times are sent even when
                // the flag is not 2.
                saveSettings(String.valueOf(muteFlag),startTime,endTime);
            }

        }
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_settings);
        initTitleBar();
        bindViews();
        // Runs last because updateViews changes icon and info-bar visibility found by bindViews
        // without null checks.
        loadMuteSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdown stops new tasks but does not interrupt a running fetch or save, whose result is
        // still posted to the main executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

    }

    /**
     * Local times are converted to UTC, and each value is encrypted with encryptForUrl before
     * AppUtils.setMuteNotiInfo runs off the main thread; the boolean result comes back on the main
     * executor.
     */
    public final void saveSettings(String flag,String startTime,String endTime) {

        showLoading();
        // A previous executor, such as the one from loading, is shut down before its replacement
        // is created.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = AppUtils.setMuteNotiInfo(MuteSettingsActivity.this,
                        CryptoUtil.encryptForUrl(flag),
                        CryptoUtil.encryptForUrl(localTimeToUtc(startTime)),
                        CryptoUtil.encryptForUrl(localTimeToUtc(endTime)));
                AppExecutors.getMainExecutor().execute(() -> onSaveResult(ret,flag,startTime,endTime));
            }

            private void onSaveResult(boolean ret,String flag,String startTime,String endTime) {
                hideLoading();
                // Preferences are written only on success, with the flag and the local-time
                // strings as passed in, so a failed save leaves the stored values untouched.
                if (ret) {
                    Logger.d(TAG, FeatureFlags.isEnabled() ? "   save Flag:" + flag : "");
                    //save
                    SpUtils.saveValue(MuteSettingsActivity.this, "muteNotiEnable", flag);
                    SpUtils.saveValue(MuteSettingsActivity.this, "xmuteStartTime",startTime);
                    SpUtils.saveValue(MuteSettingsActivity.this, "xmuteEndTime",endTime);

                    ToastUtils.showToastAsync(MuteSettingsActivity.this, getString(R.string.settings_login_ok), Toast.LENGTH_LONG, true, true);
                } else {
                    ToastUtils.showToastAsync(MuteSettingsActivity.this, getString(R.string.save_fail), Toast.LENGTH_LONG, true, false);
                }
            }
        });
    }

    /**
     * Repeated calls reuse one dialog and do not show it a second time while it is visible.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogs.showProgress(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was created or if it is already hidden.
     */
    public final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Time selection listener.
     *    时间选择监听器
     */
    public interface OnTimeSetListener {
        /**
         * Called when user selects time.
         */
        void onTimeSelected(String hh, String mm);
    }
    /**
     * Parses "HH:mm" as GMT, which gives that time on 1 January 1970, and formats it in the
     * default zone. Empty input or a parse failure gives "".
     */
    public static String utcTimeToLocal(String utcTimesStr) {
        if(TextUtils.isEmpty(utcTimesStr)){
            return "";
        }
        Logger.d(TAG, FeatureFlags.isEnabled() ? " utcTimeToLocal utcTime="+utcTimesStr : "");

        String localTimeStr="";

        try {
            Date nowDate = new Date();
            DateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date utctzTime = format.parse(utcTimesStr);

            DateFormat localFormat = new SimpleDateFormat("HH:mm");
            localFormat.setTimeZone(TimeZone.getDefault());

            // Daylight time is checked for the current moment, not for the parsed 1970 date.
            boolean bl =localFormat.getTimeZone().inDaylightTime(nowDate);
            if(bl){
                // daylight saving time is in effect now: shift by one hour
                utctzTime = new Date(utctzTime.getYear(),utctzTime.getMonth(),utctzTime.getDay(),utctzTime.getHours()+1,utctzTime.getMinutes());
                Logger.d(TAG, FeatureFlags.isEnabled() ? " utcTimeToLocal useDaylightTime" : "");
            }

            // The result holds only hour and minute, so a date change across midnight is dropped.
            localTimeStr = localFormat.format(utctzTime);
            Logger.d(TAG, FeatureFlags.isEnabled() ? " utcTimeToLocal  localTime="+localTimeStr+"  timezone:"+TimeZone.getDefault() : "");
            return localTimeStr;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Treats "H:mm" as that time today in the default zone, with the current seconds, and formats
     * it in GMT as "HH:mm"; for example "21:30" at UTC+8 gives "13:30". Empty input gives "".
     */
    public static String localTimeToUtc(String localTime){
        //本地时间 "21:30"
        Logger.d(TAG, FeatureFlags.isEnabled() ? "localTimeToUtc:   time="+localTime : "");
        if(TextUtils.isEmpty(localTime)){
            return "";
        }

        String[] local_arr = localTime.split(":");

        Date nowDate = new Date();
        Date localDate = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(),Integer.parseInt(local_arr[0]),Integer.parseInt(local_arr[1]),nowDate.getSeconds());

        DateFormat gmTtFormat = new SimpleDateFormat("HH:mm");
        gmTtFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

        String gmtTime = gmTtFormat.format(localDate);
        Logger.d(TAG, FeatureFlags.isEnabled() ? "localTimeToUtc:   gmtTime="+gmtTime : "");
        return gmtTime;
    }

    /**
     * Returns true only when the ringer is in vibrate mode and the stored setting allows it: no
     * stored flag, flag 0, or flag 2 with the current time outside the stored window. Flag 1, any
     * other flag value and every other ringer mode give false.
     */
    public static boolean isNeedVibratorOrSound(Context context,int id){
        boolean bl = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Logger.d(TAG, FeatureFlags.isEnabled() ? "isNeedVibratorOrSound: audioManager.getRingerMode():"+am.getRingerMode() : "");
        if(am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
            String t_flag = SpUtils.readValue(context, "muteNotiEnable");
            if(TextUtils.isEmpty(t_flag)){
                return true;
            }
            // The flag is decrypted before parsing; a value that is not a number throws
            // NumberFormatException.
            int mute_flag = Integer.parseInt(CryptoUtil.decryptQuietly(t_flag));
            Logger.d(TAG, FeatureFlags.isEnabled() ? "isNeedVibratorOrSound: mute_flag:"+mute_flag : "");

            if(mute_flag==0){
                bl = true;
            }else if (mute_flag==2) {

                String s_starttime = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "xmuteStartTime"));
                String s_endtime = CryptoUtil.decryptQuietly(SpUtils.readValue(context, "xmuteEndTime"));
                // The comparison below uses the millisecond values that parseTimeMillis returns
                // for the stored local time strings.
                long starttime = InCallFragment.parseTimeMillis(s_starttime);
                long endtime = InCallFragment.parseTimeMillis(s_endtime);
                long currentTimestamp = System.currentTimeMillis();
                Logger.d(TAG, FeatureFlags.isEnabled() ? "isNeedVibratorOrSound: currentTimestamp:"+currentTimestamp+"  startTimestamp:"+starttime+"   endTimestamp:"+endtime : "");
                // A start after the end means the window crosses midnight; the result is true only
                // strictly between end and start.
                if (starttime>endtime){
                    if (currentTimestamp < starttime && currentTimestamp >  endtime) {
                        bl = true;
                    }

                }else{
                    // Otherwise the result is true before the start or after the end; exact
                    // boundary times count as inside the window.
                    if (currentTimestamp < starttime||currentTimestamp >  endtime) {
                        bl = true;
                    }
                }


            }
        }
        return bl;
    }

}
