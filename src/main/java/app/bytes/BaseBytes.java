package app.bytes;

import bytesource.ByteSource;

public abstract class BaseBytes implements ByteSource
{
    /**
     * Sets enabled here, but the field is public and callers may change it.
     */
    public BaseBytes( boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean enabled;
 }
