package app.bytes;

import org.bouncycastle.crypto.CipherParameters;

public class ByteData implements CipherParameters
{
    public ByteData(byte[] src)
    {
        this(src, 0, src.length);
    }
    /**
     * Copies block_off bytes from src starting at block_size. For example, (src, 2, 4) copies
     * src[2..5].
     */
    public ByteData(byte[] src, int block_size, int block_off)
    {
        this.data = new byte[block_off];
        System.arraycopy(src, block_size, this.data, 0, block_off);
    }

    public byte[] getData() { return this.data; }

    public byte data[];
}
