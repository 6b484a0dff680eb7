/*
 * Shows the details of one call-history entry passed as the serializable extra history_info. The
 * entry's from field becomes the title, a CallDetailFragment is placed in contentFrame with the
 * intent's extras as arguments, and a CallDetailPresenter is created for that fragment and
 * initialized.
 */
package com.solvevik.zalroza.ritto.history;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import app.calldetail.CallDetailFragment;
import app.calldetail.CallDetailPresenter;
import app.session.BaseActivity;
import app.support.FragmentUtil;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;

public class CallDetailActivity extends BaseActivity {


    public HistoryBean historyBean;

    private void initTitleBar() {
        TextView title = findViewById(R.id.menu_title_text);
        title.setText(historyBean.from);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_info);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built from an empty builder, replacing any VM policy set earlier.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Must run before initTitleBar, which reads historyBean.from; a missing extra leaves
        // historyBean null.
        historyBean = (HistoryBean) getIntent().getSerializableExtra("history_info");

        initTitleBar();

        CallDetailFragment fragment =
                (CallDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment restored by the manager after recreation is reused instead of adding a second
        // one.
        if (fragment == null) {
            fragment = new CallDetailFragment();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        fragment.setArguments(getIntent().getExtras());


        // 创建 Presenter
        new CallDetailPresenter(this, fragment).initialize();
    }
}
