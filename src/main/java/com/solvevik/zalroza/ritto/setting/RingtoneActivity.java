/*
 * Hosts RingtoneFragment in the contentFrame container under a title bar whose back arrow closes
 * the screen.
 */
package com.solvevik.zalroza.ritto.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;

import app.internalserver.RingtoneFragment;
import app.support.FragmentUtil;
import app.session.BaseActivity;

public class RingtoneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfUserChanged();
        setContentView(R.layout.activity_ringtone);
        initViews();

        // After recreation, such as a rotation, the fragment manager restores the fragment already
        // in contentFrame. A new one is added only when the lookup returns null, so two copies are
        // never stacked.
        RingtoneFragment contactsFrament = (RingtoneFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (contactsFrament == null) {
            // Create the fragment
            contactsFrament = new RingtoneFragment();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), contactsFrament, R.id.contentFrame);
        }
    }

    private void initViews() {
        ((TextView)findViewById(R.id.menu_title_text)).setText(R.string.settings_ringtone);
        // The back arrow finishes this activity only.
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
