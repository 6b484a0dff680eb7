package model;

/**
 * One entry of a history list: the text it is shown by.
 */
public class HistoryEntry {
    public final String text;

    public HistoryEntry(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
