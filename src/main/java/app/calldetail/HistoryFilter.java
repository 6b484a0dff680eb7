/*
 * Holds the two type strings that choose which history entries a list shows.
 */
package app.calldetail;

public interface HistoryFilter {
    String MISSED = "missed";
    String SAVED = "saved";
}
