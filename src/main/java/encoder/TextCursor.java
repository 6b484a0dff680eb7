/*
 * Holds the state for encoding one message: the source text as chars 0–255, the output built so
 * far, a read position, an optional mark and a count of trailing source chars kept out of reading.
 * Callers advance pos and append to output. ensureCapacity keeps current at a symbol that can hold
 * the data, under the chosen shape mode.
 */
package encoder;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;

public final class TextCursor {
    public final String source;
    public final StringBuilder output;
    public SymbolShapeHint mode;
    public SymbolInfo current;
    public int mark;
    public int trailing;
    public int pos;

    public TextCursor(String in) {
        // Normalize ISO-8859-1 at the boundary; everything downstream works on chars 0–255.
        byte[] bytes = in.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps each byte in 0–255; without it, bytes above 0x7F would
            // sign-extend into large char values.
            char c = (char) (bytes[i] & 0xFF);
            // If original had a char that encodes to '?' (0x3F) but it was a real '?' we keep as-is;
            // the class-level contract is “ISO-8859-1 or fail fast”.
            if (c == '?' && in.charAt(i) != '?') {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
            sb.append(c);
        }
        this.source = sb.toString();

        this.mode = SymbolShapeHint.FORCE_NONE;
        this.output = new StringBuilder(in.length());
        // -1 means no mark is set, and clearMark restores it.
        this.mark = -1;
    }

    // Basic accessors
    public final int getEnd() { return source.length() - trailing; }
    /**
     * This check and remaining both measure against getEnd, so the last trailing chars are never
     * read. With a source of length 10, trailing 2 and pos 7, remaining is 1.
     */
    public boolean hasMore() { return pos < getEnd(); }
    public char peekChar() { return source.charAt(pos); }
    public StringBuilder getOutput() { return output; }
    public String getSource() { return source; }
    public int getMark() { return mark; }
    public void setMark(int p) { mark = p; }
    public void clearMark() { mark = -1; }
    public int getOutputLength() { return output.length(); }

    // Output helpers
    public void appendString(String s) { output.append(s); }
    public void appendChar(char c) { output.append(c); }

    // Buffer helpers
    public SymbolInfo getCurrent() { return current; }
    public void clearCurrent() { current = null; }
    public void setMode(SymbolShapeHint m) { mode = m; }
    public int remaining() { return getEnd() - pos; }
    public void setTrailing(int t) { trailing = t; }
    public void ensureCapacityAtEnd() { ensureCapacity(getOutputLength()); }

    public void ensureCapacity(int need) {
        // A new lookup happens only when no symbol is held or need exceeds its data capacity, so
        // current never shrinks. lookup is called with fail set, so a need that no symbol can hold
        // throws instead of returning null.
        if (current == null || need > current.getDataCapacity()) {
            current = SymbolInfo.lookup(need, mode, null, null, true);
        }
    }

    // Intentionally a no-op.
    public void noteRange(Dimension a, Dimension b) { }
}
