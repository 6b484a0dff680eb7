/*
 * Loads call history pages for one type, gathers the matching entries across pages and hands them
 * to a HistoryListView. After the constructor, initialize must run before setType, loadPage or
 * start, because they use the request and store it creates. loadPage reads the user on the disk
 * executor and sends a HistoryRequest. Its callback parses the reply and moves to the main
 * executor, where onHistoryLoaded filters by type and appends to items, or onError shows again
 * what is already held. start clears items so that the next page begins a fresh list.
 */
package app.calldetail;

import app.json.JsonParser;
import app.message.BaseMessage;
import app.message.ResultCallback;
import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ToastUtils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;
import com.solvevik.zalroza.ritto.bean.HistoryList;

import zalroza.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import messaging.JsonMessages;

public class HistoryListPresenter implements CallDetailStatusView {
    private Context context;
    private HistoryRequest request;
    private HistoryListView view;
    private SettingsStore store;
    /**
     * Entries gathered across pages since the last start. Only copies are passed to the view.
     */
    private List items = new ArrayList();

    private final ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onResult(int response, String result) {
            Logger.d("HistoryPresenter", FeatureFlags.isEnabled() ? "History List,type=" + request.getType()
                    + "  onResult-- response: " + response : "");
            // A response of 0 means success. The reply is parsed on the callback's own thread, and
            // only the view update goes to the main executor.
            if (response == 0) {
                JsonParser parser = new JsonParser();
                final HistoryList lists = parser.parse(result, HistoryList.class);
                AppExecutors.getMainExecutor().execute(() -> {
                        onListLoaded(lists);
                });
            } else {
                AppExecutors.getMainExecutor().execute(() -> {
                        onError();
                });
            }
        }

        private void onListLoaded(HistoryList lists) {
            onHistoryLoaded(lists.lists);
        }

        private void onError() {
            ToastUtils.showToastAsync(context, "Load error", Toast.LENGTH_SHORT, true, false);
            // If nothing has loaded yet, the error counts as a refresh. A copy of the current items
            // is shown again, marked not full, so more can still be requested.
            final boolean isRefresh = items.size() == 0;
            HistoryBean lastBean = items.size() == 0 ? null : (HistoryBean) items.get(items.size() - 1);
            view.showList(new ArrayList<>(items), lastBean, false, isRefresh);
        }
    };

    public HistoryListPresenter(Context context, HistoryListView view) {
        this.context = context;
        this.view = view;
        // Hands itself to the view at once, so the view holds this presenter before initialize is
        // called.
        view.onResult(this);
    }

    @Override
    public void initialize() {
        // A fresh request drops any type set earlier, so setType must come after initialize.
        request = new HistoryRequest();
        request.setResultCallback(responseCallback);
        store = new SettingsStore(context);
    }

    @Override
    public void loadPage(final int cursor) {
        Logger.d("HistoryPresenter", FeatureFlags.isEnabled() ? "request = " + cursor : "");
        // The user name is read from SettingsStore on the disk executor. With no stored user, a
        // status message is shown instead of sending a request.
        AppExecutors.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String username = store.getLastCallinUser();
                if (TextUtils.isEmpty(username)) {
                    notifyViewMessage(R.string.opendoor_none);
                } else {
                    // cursor is 0 for the first page and after that the id of the last entry of
                    // the previous page.
                    request.setPage(cursor);
                    request.send(username);
                }
            }
        });
    }

    @Override
    public void start() {
        // Emptying items makes the next onHistoryLoaded treat its page as a refresh.
        items.clear();
        loadPage(0);
    }

    private void onHistoryLoaded(List historyBeans) {
        Logger.d("HistoryPresenter", "History List, onResult, size: " + historyBeans.size());
        // Checked before appending, so an empty list here means this is the first page since
        // start.
        final boolean isRefresh = items.size() == 0;
        int accepted = 0;

        // A missed entry is kept only for the missed type and a non-missed entry only for the
        // saved type; any other type keeps none.
        for (HistoryBean bean : (List<HistoryBean>) historyBeans) {
            if (bean.bMissed && HistoryFilter.MISSED.equals(request.getType())) {
                items.add(bean);
                accepted++;
            } else if (!bean.bMissed && HistoryFilter.SAVED.equals(request.getType())) {
                items.add(bean);
                accepted++;
            }
        }
        // The view gets a copy, so start clearing items does not empty the list the adapter shows.
        // The cursor passed on is the last entry received, whether filtered out or not, so the
        // next page follows it. For example, 10 entries all matching give not full, 7 all matching
        // give full, and 12 with 3 filtered out give not full. An empty page gives full with a
        // null cursor.
        List listPrepared = new ArrayList<>();
        listPrepared.addAll(items);
        // Full when every entry matched and fewer than 10 came back
        view.showList(listPrepared, historyBeans.size() == 0 ? null : (HistoryBean) historyBeans.get(historyBeans.size() - 1),
                (historyBeans.size() == accepted && accepted < 10), isRefresh);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setType(String type) {
        request.setType(type);
    }

    private void notifyViewMessage(final int code) {
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                view.showStatusCode(code);
            }
        });
    }

    /**
     * Carries the type and the page cursor. getKey builds the outgoing message from both, so
     * setPage must run before send, and transform parses the reply for the same type.
     */
    private class HistoryRequest extends BaseMessage {
        private String type;
        private int page;

        public void setType(String type) {
            this.type = type;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getType() {
            return type;
        }

        @Override
        public String transform(String result) {
            return JsonMessages.parseHistoryList(result, type);
        }

        @Override
        public String getKey() {
            return JsonMessages.buildGetHistoryListMessage(page, type);
        }
    }
}
