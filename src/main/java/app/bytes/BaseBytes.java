/*
 * Abstract CipherParameters base holding one public enabled flag, set by its constructor.
 */
package app.bytes;

import org.bouncycastle.crypto.CipherParameters;

public abstract class BaseBytes implements CipherParameters
{
    public BaseBytes( boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean enabled;
 }
