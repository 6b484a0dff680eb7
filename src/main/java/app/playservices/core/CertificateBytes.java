/*
 * getBytes returns the whole array; the superclass gets a copy of only the first 25 bytes.
 */
package app.playservices.core;

import java.util.Arrays;

public final class CertificateBytes extends ByteHolder {
    public CertificateBytes(final byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return bytes;
    }

    public final byte[] bytes;
}
