package app.playservices.core;

import java.util.Arrays;

/**
 * Certificate bytes compared by content: two holders are equal when getBytes gives the same bytes.
 */
public abstract class ByteHolder {
    public final int hash;

    public ByteHolder(final byte[] prefix) {
        this.hash = Arrays.hashCode(prefix);
    }

    public abstract byte[] getBytes();

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ByteHolder && Arrays.equals(getBytes(), ((ByteHolder) o).getBytes());
    }
}
