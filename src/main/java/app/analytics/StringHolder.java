/*
 * Holds one string in a final field, read via static getText.
 */
package app.analytics;

public final class StringHolder {
    public final String text;

    public StringHolder(String text) {
        this.text = text;
    }

    public static String getText(StringHolder holder) {
        return holder.text;
    }
}
