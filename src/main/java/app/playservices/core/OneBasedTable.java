/*
 * Maps a zero-based 0, 1 or 2 to 1, 2 or 3; any other input, negatives included, falls through to
 * 1.
 */
package app.playservices.core;

public abstract class OneBasedTable {
    public static int lookupOneBased(final int value) {
        final int[] values = {1, 2, 3};
        for (final int entry : values) {
            final int shifted = entry - 1;
            if (entry == 0) {
                throw null;
            }
            if (shifted == value) {
                return entry;
            }
        }
        return 1;
    }
}
