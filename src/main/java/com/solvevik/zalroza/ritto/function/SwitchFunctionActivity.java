/*
 * Shows the selectable functions in a list and hands a tapped entry's id to a SwitchPresenter.
 * onCreate inflates the layout, wires the row listener and title bar, then builds and starts an
 * IxtaVioPresenter with this activity as its view. The presenter object reaches this activity
 * through onResult and the list through showFunctions; selectFunction needs the first, row taps
 * need the second.
 */
package com.solvevik.zalroza.ritto.function;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.session.BaseActivity;
import app.session.LoginLifecycle;
import app.support.FragmentUtil;
import app.support.ToastUtils;
import app.ixtavio.FuncListView;
import app.ixtavio.IxtaVioPresenter;
import app.ixtavio.SwitchPresenter;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.IxtaVioBean;

import java.util.List;

public class SwitchFunctionActivity extends BaseActivity implements FuncListView {


    public ListView listView;
    public SwitchPresenter presenter;
    public List beans;
    public ArrayAdapter adapter;

    /**
     * The row position indexes beans, the same list showFunctions gave the adapter, so row 3 maps
     * to element 3; each element must be an IxtaVioBean.
     */
    public AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        IxtaVioBean bean = (IxtaVioBean) beans.get(position);
        selectFunction(bean.id);
    };


    private void initTitleBar() {
        TextView title = findViewById(R.id.menu_title_text);
        title.setText(R.string.main_menu_function);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); }
        });
    }

    /**
     * Anything other than a SwitchPresenter throws ClassCastException here.
     */
    @Override
    public void onResult(Object presenter) {
        this.presenter = (SwitchPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_switch_function);
        listView = findViewById(R.id.set_list);
        listView.setOnItemClickListener(onItemClickListener);

        initTitleBar();

        initPresenter();
    }


    public final void selectFunction(int id) {
        presenter.switchTo(id);
    }

    @Override
    public void showFunctions(List result) {
        // Results arriving after the activity is gone are dropped without touching any view.
        if (!FragmentUtil.isActivityAlive(this)) {
            return;
        }
        // On null or empty input a toast is shown and the previous adapter and beans stay in
        // place.
        if (result == null || result.size() == 0) {
            ToastUtils.showToastResId(this, R.string.history_msg_none, 0);
            return;
        }

        adapter = new ArrayAdapter<>(this, R.layout.switchfunction_list, result);
        beans = result;
        listView.setAdapter(adapter);
    }

    public final void initPresenter() {
        // 创建并启动 Presenter。
        LoginLifecycle presenter = new IxtaVioPresenter(this, this);
        // The local reference is dropped after start; the presenter field is set only by onResult.
        presenter.initialize();
        presenter.start();
    }


}
