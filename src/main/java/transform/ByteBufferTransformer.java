/*
 * Glide transcoder chosen by mode: mode 0 returns the resource as given, and any other mode turns
 * a GifDrawable resource's buffer into a BytesResource. The bytes come straight from the backing
 * array when it spans the whole buffer and are copied otherwise. IDENTITY is a shared mode-0
 * instance.
 */
package transform;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class ByteBufferTransformer
    implements Transformer
{

    public static final ByteBufferTransformer IDENTITY;
    /**
     * 0 passes the resource through; any other value yields a new BytesResource over the bytes.
     */
    public final int mode;

    public ByteBufferTransformer(int i)
    {
        mode = i;
    }

    @Override
    public final Resource transcode(Resource resource, Options options)
    {
        switch (mode) {
            case 0:
                return resource;

            default:
            {
                // The resource must hold a GifDrawable, else the cast fails; the read-only view
                // has its own position, so reading it leaves the drawable's buffer untouched.
                ByteBuffer buffer = ((GifDrawable) resource.get()).getBuffer().asReadOnlyBuffer();
                H0.SafeArray safeArray;
                if (!buffer.isReadOnly() && buffer.hasArray()) {
                    byte[] array = buffer.array();
                    int arrayOffset = buffer.arrayOffset();
                    int limit = buffer.limit();
                    safeArray = new H0.SafeArray(0);
                    safeArray.array = array;
                    safeArray.offset = arrayOffset;
                    safeArray.limit = limit;
                } else {
                    safeArray = null;
                }
                byte[] bytes;
                // Reuse the backing array only when it covers the whole buffer, else copy it.
                copy: {
                    if (safeArray != null && safeArray.offset == 0) {
                        int length = ((byte[]) safeArray.array).length;
                        if (safeArray.limit == length) {
                            bytes = buffer.array();
                            break copy;
                        }
                    }
                    // The copy takes limit bytes from position 0, so a buffer whose limit is 100
                    // yields a 100-byte array whatever its current position.
                    ByteBuffer readOnly = buffer.asReadOnlyBuffer();
                    bytes = new byte[readOnly.limit()];
                    ((Buffer) readOnly).position(0);
                    readOnly.get(bytes);
                }
                return new BytesResource(bytes);
            }
        }
    }

    static 
    {
        // Mode 0, so IDENTITY passes every resource through untouched.
        IDENTITY = new ByteBufferTransformer(0);
    }
}
