/*
 * Offers a choice between two servers. The up button opens LoginChooseActivity with the "server"
 * extra set to "external", and the down button sets it to "internal". onClick routes both by
 * switching on the view id and ignores any other view.
 */
package com.solvevik.zalroza.ritto.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvevik.zalroza.ritto.R;

import app.session.BaseActivity;

public class ServerChooseActivity  extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfUserChanged();
        setContentView(R.layout.activity_server_choose);

        // The back arrow finishes only this screen.
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerChooseActivity.this.finish();
            }
        });

        ((TextView)findViewById(R.id.menu_title_text)).setText(R.string.settings_connect);

        // Button labels are set in code and match the extras sent in onClick: up means external,
        // down means internal.
        TextView btnUp = (TextView) findViewById(R.id.btn_up);
        btnUp.setText(R.string.settings_server_exter);

        TextView btnDown = (TextView) findViewById(R.id.btn_down);
        btnDown.setText(R.string.settings_server_inter);

        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerChooseActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_up: {
                // The key "server" and its values are plain string literals, so the receiving
                // screen must read the same literals.
                Intent intent = new Intent(this, LoginChooseActivity.class);
                intent.putExtra("server", "external");
                startActivity(intent);
                break;
            }

            case R.id.btn_down: {
                Intent intent = new Intent(this, LoginChooseActivity.class);
                intent.putExtra("server", "internal");
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }
}
