/*
 * Shows a paged list of call history entries of one type and opens the detail for a tapped entry.
 * The fragment and a HistoryListPresenter work as a pair: the presenter's constructor hands itself
 * back through onResult, the fragment calls start or loadPage on it, and the presenter answers on
 * the main thread through showList or showStatusCode. Paging uses the id of the last entry of the
 * previous page as the cursor. A tap first needs image or storage read permission, and the tapped
 * position is kept in selectedPosition so the permission result can finish opening it. When the
 * layout has a call_detail_info container, a tap only moves a highlight instead of starting
 * CallDetailActivity.
 */
package app.calldetail;

import app.security.DialogFactory;
import app.support.FeatureFlags;
import app.support.FragmentUtil;
import app.support.Logger;
import app.support.ToastUtils;
import app.util.AppUtils;
import app.util.PermissionUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;
import com.solvevik.zalroza.ritto.history.CallDetailActivity;
import com.solvevik.zalroza.ritto.view.AutoListView;

import java.util.List;

public class HistoryFragment extends Fragment implements HistoryListView,
        AutoListView.OnLoadListener, AutoListView.OnRefreshListener {
    /**
     * Stores the type under the "TYPE" argument, which onViewCreated reads back. The value should
     * be one of the HistoryFilter strings, since the presenter accepts no entries for any other
     * type.
     */
    public static HistoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("TYPE", type);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private AutoListView listView;
    private View loadingView;
    private ViewGroup callDetailContainer;
    private View emptyView;
    private HistoryAdapter adapter;
    private FrameLayout alarmLogView;

    private String type;
    private CallDetailStatusView presenter;
    /**
     * Last raw entry of the latest page. Its id is the cursor for the next page, and while it is
     * null onLoad requests nothing.
     */
    private HistoryBean lastBean;
    private String tag = "HistoryFragment";
    /**
     * Matched in onRequestPermissionsResult to pick out the requests made by
     * checkStoragePermission.
     */
    private final int MY_PERMISSIONS_REQUEST_CODE = 100;

    /**
     * Set by the first reloadHistory call and never cleared, so every later call does nothing for
     * this fragment instance.
     */
    boolean loadRequested = false;
    /**
     * Row tapped while permission may still be pending; -1 means no tap is waiting.
     */
    int selectedPosition = -1;
    private Dialog permissionDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set, as newInstance does; without them this line throws a
        // NullPointerException.
        type = arguments.getString("TYPE");

        Logger.d(tag, FeatureFlags.isEnabled() ? "HistoryFragment onViewCreated type = " + type : "");
        // The presenter constructor sets the presenter field through onResult, so initialize and
        // setType below act on it. setType must follow initialize, which replaces the request.
        initPresenter();
        presenter.initialize();
        presenter.setType(type);
        alarmLogView = view.findViewById(R.id.refresh_alarm_log);

        loadingView = view.findViewById(R.id.llLoading);
        emptyView = view.findViewById(R.id.llNoHistory);
        listView = view.findViewById(R.id.history_list);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);

        adapter = new HistoryAdapter(getContext(), getLayoutInflater());
        listView.setAdapter(adapter);

        callDetailContainer = view.findViewById(R.id.call_detail_info);
        // A call_detail_info container marks a two-pane layout, and only then does the adapter
        // paint the selected row.
        if (callDetailContainer != null) {
            adapter.setHighlight(true);
        }
        // Only the missed list loads by itself here; other types wait for a pull to refresh or a
        // reloadHistory call.
        if(HistoryFilter.MISSED.equals(type)) {
            reloadHistory();
        }
    }

    @Override
    public void onResult(Object result) {
        // Receives the presenter itself from its constructor, and that presenter becomes the one
        // this fragment calls.
        bindPresenter((CallDetailStatusView) result);
    }

    @Override
    public void onLoad() {
        Logger.d(tag,
                FeatureFlags.isEnabled() ? "AutoListView onLoad" : "");
        // Asks for the page after the last entry received. Before the first page arrives, or after
        // an empty page, lastBean is null and no request is made.
        if (lastBean != null) {
            presenter.loadPage(lastBean.id);
        }
    }

    @Override
    public void showList(List lists, HistoryBean lastBean, boolean isLoadFull, boolean isRefresh) {
        // Results are posted asynchronously, so the activity may be gone by the time one arrives.
        if (!FragmentUtil.isActivityAlive(getActivity())) {
            return;
        }

        // On a refresh in two-pane mode the highlight goes back to the top row.
        if (callDetailContainer != null && isRefresh) {
            adapter.setSelected(0);
            if (lists.size() > 0) {
                onFirstItem((HistoryBean) lists.get(0));
            }
        }

        listView.finishLoading();
        this.lastBean = lastBean;
        // The whole adapter list is replaced each time, because the presenter sends every entry
        // gathered so far and not just the new page.
        adapter.setItems(lists);
        loadingView.setVisibility(View.GONE);
        // An empty list hides the list view and shows the empty-state view in its place.
        listView.setVisibility(lists.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        emptyView.setVisibility(lists.size() > 0 ? View.INVISIBLE : View.VISIBLE);

        // Passes on whether the presenter judged that no further pages exist.
        listView.setLoadFull(isLoadFull);
    }

    private void onFirstItem(HistoryBean bean) {
    }

    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // Taps that AppUtils.isClickAllowed rejects are dropped.
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        // The position is stored before the permission check so that onRequestPermissionsResult
        // can open the same row once access is granted.
        selectedPosition = position;
        if (checkStoragePermission()) {
            openCallDetail(position);
        }
    };

    private void openCallDetail(int position) {
        // A position equal to the item count is one past the last entry (for example, position 5
        // with 5 entries), so there is no bean to open.
        if (position == adapter.getCount()) {
            return;
        }
        // A single-pane layout starts CallDetailActivity with the bean under "history_info"; a
        // two-pane layout only moves the highlight.
        if (callDetailContainer == null) {
            Intent intent = new Intent(getActivity(), CallDetailActivity.class);
            intent.putExtra( "history_info", adapter.getItem(position));
            startActivity(intent);
        } else {
            adapter.getSelected();
            adapter.setSelected(position);
        }
        // Clearing the pending position keeps a later permission result from opening this row
        // again.
        selectedPosition = -1;
    }

    /**
     * Replaces the presenter that onLoad, onRefresh and reloadHistory call.
     */
    public void bindPresenter(CallDetailStatusView callDetailPage) {
        presenter = callDetailPage;
    }

    /**
     * Returns true only if access is already held. Otherwise it starts a request under
     * MY_PERMISSIONS_REQUEST_CODE and returns false, which leaves the open to
     * onRequestPermissionsResult. Android 13 and later need READ_MEDIA_IMAGES; older versions need
     * both external storage permissions.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES})) {
                PermissionUtils.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, MY_PERMISSIONS_REQUEST_CODE);
                return false;
            }

        } else {
            if (!PermissionUtils.hasPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                PermissionUtils.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
               return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CODE) {
            // Every result must be granted. With an empty results array the loop is skipped and
            // the pending row still opens.
            for (int process : grantResults) {
                boolean permissionGranted = (process == PackageManager.PERMISSION_GRANTED);
                Log.d("dev", "permission granted= " + permissionGranted);
                // -1 is the value of PackageManager.PERMISSION_DENIED, and the first denial ends
                // the handling.
                if (process == -1) {
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.READ_MEDIA_IMAGES);
                    } else {
                        showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    // After a denial, no rationale means the system will not ask again, so the
                    // dialog points the user to the settings screen. It is built only while a tap
                    // is waiting.
                    if (!showRationale && selectedPosition != -1) {
                        String setting = getString(R.string.permission_read_external_storage);
                        permissionDialog = DialogFactory.createDialog(getActivity(), getString(R.string.help),
                                getString(R.string.permission_setting_tip, setting), null,
                                getString(R.string.notify_ok), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The OK button drops the pending tap together with the
                                        // dialog.
                                        if (permissionDialog != null) {
                                            selectedPosition = -1;
                                            permissionDialog.dismiss();
                                        }
                                    }
                                });
                    }

                    // Returning here leaves selectedPosition set unless the dialog's button clears
                    // it.
                    return;
                }
            }
            // Reached only when every result was granted, so the row tapped before the request can
            // now open.
            if (selectedPosition != -1) {
                openCallDetail(selectedPosition);
            }
        }
    }
    @Override
    public void showStatusCode(int messageResId) {
        if (!FragmentUtil.isActivityAlive(getActivity())) {
            return;
        }
        // Status messages come from the presenter as string resource ids and are shown as a short
        // toast.
        ToastUtils.showToastResId(getContext(), messageResId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh restarts from page 0. The presenter clears its gathered entries first,
        // so the next showList counts as a refresh.
        presenter.start();
    }

    @Override
    public void onStart() {
        Logger.d(tag,
                FeatureFlags.isEnabled() ? "HistoryFragment onStart type = " + type : "");
        super.onStart();
    }

    /**
     * Building the presenter is enough to install it, because its constructor passes itself to
     * onResult. The local variable is not kept.
     */
    private void initPresenter() {
        HistoryListPresenter presenter = new HistoryListPresenter(getContext(), this);
        presenter.initialize();
    }

    public void reloadHistory() {
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        // If this runs before a presenter exists, the flag is still set and no load happens.
        if(presenter != null) {
            presenter.start();
        }
    }

    /**
     * Binds HistoryBean rows through a view holder. items stays null until the first setItems, so
     * getCount reports 0 until then. selected starts at 0, which is the top row.
     */
    private static class HistoryAdapter extends BaseAdapter {
        private List items;
        private LayoutInflater inflater;
        private Context context;
        private int selected;
        private boolean highlightSelected;

        private HistoryAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        @Override
        public HistoryBean getItem(int position) {
            return (HistoryBean) items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the entry ids, the same values that serve as paging cursors.
            return ((HistoryBean) items.get(position)).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryFragment.HistoryViewHolder holder;
            if (convertView == null) {
                holder = new HistoryFragment.HistoryViewHolder();
                // Rows are inflated without a parent, so layout params from the root of the layout
                // are not applied.
                convertView = inflater.inflate(R.layout.saved_list, null);
                holder.setIconView(convertView.findViewById(R.id.imgCallIcon));
                holder.setFromView(convertView.findViewById(R.id.history_saved_call_from));
                holder.setTimeView(convertView.findViewById(R.id.history_saved_call_time));
                holder.setBodyView(convertView.findViewById(R.id.item_body));
                convertView.setTag(holder);
            } else {
                holder = (HistoryFragment.HistoryViewHolder) convertView.getTag();
            }
            HistoryBean item = (HistoryBean) items.get(position);
            // Missed entries get the missed-call icon and all others get the answered icon.
            holder.getIconView().setImageResource(item.bMissed ? R.mipmap.miss_call : R.mipmap.answer_call);
            holder.getFromView().setText(item.from);
            holder.getTimeView().setText(item.time);
            // Without highlighting the background is left alone. With it, every bind sets the
            // background, so a recycled row never keeps a stale grey.
            if (highlightSelected) {
                if (selected == position) {
                    holder.getBodyView().setBackgroundResource(R.color.history_press_grey);
                } else {
                    holder.getBodyView().setBackgroundResource(android.R.color.transparent);
                }
            }
            return convertView;
        }

        /**
         * The list is held as given and not copied; the presenter hands over a fresh copy each
         * time.
         */
        void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        int getSelected() {
            return selected;
        }

        /**
         * Redraws all rows so the old highlight is cleared and the new one is drawn.
         */
        void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        void setHighlight(boolean highlight) {
            highlightSelected = highlight;
        }
    }

    /**
     * Caches a row's four child views in the convertView tag, so rebinding a recycled row skips
     * findViewById.
     */
    private static final class HistoryViewHolder {
        private ImageView iconView;
        private TextView fromView;
        private TextView timeView;
        private View bodyView;

        private HistoryViewHolder() {
        }

        ImageView getIconView() {
            return this.iconView;
        }

        void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        TextView getFromView() {
            return this.fromView;
        }

        void setFromView(TextView fromView) {
            this.fromView = fromView;
        }

        TextView getTimeView() {
            return this.timeView;
        }

        void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        View getBodyView() {
            return this.bodyView;
        }

        void setBodyView(View bodyView) {
            this.bodyView = bodyView;
        }
    }
}
