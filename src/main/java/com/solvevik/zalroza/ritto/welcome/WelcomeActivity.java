/*
 * Shows the welcome screen. It inflates a layout with a fragment container and reuses any
 * WelcomeFragment already in it, or adds a new one. It then builds a WelcomeModelImpl bound to
 * this activity and that fragment and calls initialize on it. Permission results sent to the
 * activity go on to the fragment.
 */
package com.solvevik.zalroza.ritto.welcome;

import app.welcome.WelcomeFragment;
import app.welcome.WelcomeModelImpl;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.support.FragmentUtil;

import com.solvevik.zalroza.ritto.R;

public class WelcomeActivity extends FragmentActivity {

    //region VARIABLES
    public WelcomeFragment contentFragment;
    //endregion


    //region CALLBACKS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // The fragment manager restores fragments after recreation, so looking one up first avoids
        // adding a second copy.
        contentFragment = (WelcomeFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (contentFragment == null) {
            contentFragment = new WelcomeFragment();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), contentFragment, R.id.contentFrame);
        }
        // A fresh WelcomeModelImpl is made on every onCreate, recreations included, and is bound
        // to whichever fragment was found or created.
        WelcomeModelImpl welcomePresenter = new WelcomeModelImpl(this, contentFragment);
        welcomePresenter.initialize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed to the fragment unchanged, so it receives the same request code it
        // asked with.
        contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //endregion
}
