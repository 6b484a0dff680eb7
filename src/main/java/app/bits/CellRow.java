/*
 * Holds a copy of a list of items, plus a width and a compact flag. Equality and hashing use only
 * the items and the flag, so two rows that differ only in width are equal.
 */
package app.bits;

import java.util.ArrayList;
import java.util.List;

public final class CellRow {
    public final List items;
    public final int width;
    public final boolean compact;

    public CellRow(List in, int rowWidth, boolean compact) {
        // The copy keeps later changes to the caller's list out of this row.
        items = new ArrayList<>(in);
        width = rowWidth;
        this.compact = compact;
    }

    public List getItems() {
        return items;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellRow)) {
            return false;
        }
        CellRow that = (CellRow) obj;
        return (items.equals(that.getItems())) && (compact == that.compact);
    }

    @Override
    public int hashCode() {
        return items.hashCode() ^ Boolean.valueOf(compact).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }

    /**
     * This is plain list equality, so both element order and element equality matter.
     */
    public boolean hasItems(List query) {
        return items.equals(query);
    }

    public int getWidth() {
        return width;
    }
}
