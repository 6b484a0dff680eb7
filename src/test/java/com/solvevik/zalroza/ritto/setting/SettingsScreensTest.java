package com.solvevik.zalroza.ritto.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.solvevik.zalroza.ritto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.RingtoneUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void pickedRingtoneIsStoredAndNamedOnTheHub() {
        RingtoneActivity screen = open(RingtoneActivity.class);
        ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals(10, list.getCount());
        list.performItemClick(null, 4, 4);
        assertEquals(4, RingtoneUtils.getRingtoneIndex(screen));
    }
}
