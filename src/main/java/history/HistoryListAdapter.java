/*
 * List adapter that draws HistoryItem rows from the history_list_item layout. The row title is the
 * entry's text and the detail is the item's label; items without an entry show placeholder strings
 * instead.
 */
package history;

import com.solvevik.zalroza.ritto.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import model.HistoryEntry;

/**
 * A raw ArrayAdapter: getView casts every item to HistoryItem, so adding any other type fails with
 * a ClassCastException when that row is drawn.
 */
public final class HistoryListAdapter extends ArrayAdapter {
    public final Context context;

    public HistoryListAdapter(final Context context) {
        // Starts with an empty list; rows appear only once items are added through the
        // ArrayAdapter methods.
        super(context, R.layout.history_list_item, new ArrayList());
        this.context = context;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View layout = view;
        // only a LinearLayout row can be reused
        if (!(view instanceof LinearLayout)) {
            layout = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
        }

        HistoryItem item = (HistoryItem)getItem(position);
        HistoryEntry historyEntry = item.getEntry();

        String title, details;
        // When the title is empty, getLabel falls back to the entry's text, so title and detail
        // can repeat. For example, entry text "abc" with detail "x" shows "abc" over "abc : x".
        if (historyEntry != null) {
            title = historyEntry.getText();
            details = item.getLabel();
        } else {
            Resources resources = getContext().getResources();
            title = resources.getString(R.string.history_empty);
            details = resources.getString(R.string.history_empty_detail);
        }
        ((TextView)layout.findViewById(R.id.history_title)).setText(title);
        ((TextView)layout.findViewById(R.id.history_detail)).setText(details);

        return layout;
    }
}
