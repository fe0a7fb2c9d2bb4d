/*
 * Loads the raw EULA resource fully into memory and returns it as one string, copying the stream
 * in 1024-byte chunks.
 */
package com.velvanex.triplens.util;

import android.content.Context;

import com.velvanex.triplens.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EulaReader
{
    public static String readEula(Context context)
    {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        try
        {
            InputStream is = context.getResources().openRawResource(R.raw.eula);
            
            final byte[] buffer = new byte[1024];
            int len;
            
            // The loop ends once read returns no bytes or -1.
            while ((len = is.read(buffer)) > 0)
                bos.write(buffer, 0, len);
        }
        catch (final IOException e)
        {
            // Read failures are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
        
        // The bytes are decoded with the platform default charset.
        return new String(bos.toByteArray());
    }
}
