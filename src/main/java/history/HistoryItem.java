/*
 * Immutable holder pairing a history entry with an optional title and detail, used to build a
 * one-line display label.
 */
package history;

import model.HistoryEntry;

public final class HistoryItem {
    public final HistoryEntry entry;
    public final String title;
    public final String detail;

    public HistoryItem(final HistoryEntry entry, final String title, final String detail) {
        this.entry = entry;
        this.title = title;
        this.detail = detail;
    }

    public HistoryEntry getEntry() {
        return entry;
    }

    /**
     * The title takes priority and the entry's text is the fallback, so entry must be non-null
     * when the title is null or empty. For example, title "Home" with detail "scan" gives "Home :
     * scan", while an empty title, entry text "abc" and a null detail give "abc".
     */
    public String getLabel() {
        StringBuilder s = new StringBuilder();
        // fall back to the entry's own text when no title is set
        if (title == null || title.isEmpty()) {
            s.append(entry.getText());
        } else {
            s.append(title);
        }

        if (detail != null && !detail.isEmpty()) {
            s.append(" : ");
            s.append(detail);
        }

        return s.toString();
    }
}
