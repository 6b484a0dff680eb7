package app.bytes;

import org.bouncycastle.crypto.CipherParameters;

public class ByteData implements CipherParameters
{
    public ByteData(byte[] src)
    {
        this(src, 0, src.length);
    }
    /**
     * Copies length bytes from src starting at offset. For example, (src, 2, 4) copies src[2..5].
     */
    public ByteData(byte[] src, int offset, int length)
    {
        this.data = new byte[length];
        System.arraycopy(src, offset, this.data, 0, length);
    }

    public byte[] getData() { return this.data; }

    public byte data[];
}
