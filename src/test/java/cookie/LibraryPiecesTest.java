/*
 * Unit tests of small cookie, parameter, HTTP, transformer, text and JSON helpers, each driven
 * only through public calls and each building its own objects, so no test depends on another's
 * state. The GIF test is the only one that needs the Android context Robolectric provides, which
 * it reaches through Glide's singleton to get a bitmap pool.
 */
package cookie;

import static org.junit.Assert.*;

import app.http.HttpVersion;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import java.nio.ByteBuffer;
import java.util.Base64;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import java.util.Calendar;
import java.util.TimeZone;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import params.MutableParameters;
import params.Parameters;
import params.SynchronizedParameters;
import transform.ByteBufferTransformer;
import app.text.DelimitedRangeFinder;
import json.JsonLiterals;
import json.JsonNull;

/** Issue 16: rules of the library-like pieces (cookie, params, app.http, transform) through their public calls. */
@RunWith(RobolectricTestRunner.class) // the GIF drawable needs Glide on an Android context
public class LibraryPiecesTest {

    @Test
    public void cookieSpecByNameParsesItsDatePattern() throws Exception {
        // The pattern has a two-digit year, and the expected instant below is built in GMT, the
        // zone named in the parsed text.
        String[] patterns = {"EEE, dd-MMM-yy HH:mm:ss z"};
        assertEquals("best-match", new CookieSpecType(patterns, false).toString());
        BasicAttributeSpec expires = new BasicAttributeSpec(patterns);
        assertEquals("expires", expires.getAttributeName());
        BasicClientCookie cookie = new BasicClientCookie("k", "v");
        expires.parse(cookie, "Sun, 15-Mar-26 10:00:00 GMT");
        Calendar want = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes every field, milliseconds included; without it the expected value would
        // carry the current time's milliseconds and never equal the parsed expiry.
        want.clear();
        want.set(2026, Calendar.MARCH, 15, 10, 0, 0);
        assertEquals(want.getTimeInMillis(), cookie.getExpiryDate().getTime());
        try {
            // Text that matches none of the patterns must throw MalformedCookieException, and
            // reaching fail() means the text was accepted.
            expires.parse(cookie, "not a date");
            fail("bad date accepted");
        } catch (MalformedCookieException expected) {
        }
    }

    @Test
    public void parametersPutNullRemovesAndSynchronizedCopyKeepsValues() throws Exception {
        // put takes the value first and the key second and returns the same map for chaining;
        // getInt likewise takes the default first and the key second.
        MutableParameters params = new MutableParameters();
        params.put(5, "a").put(true, "b");
        assertEquals(5, params.getInt(7, "a"));
        // Putting null removes the key, so getInt falls back to its default of 7 afterwards.
        params.put(null, "a");
        assertNull(params.get("a"));
        assertEquals(7, params.getInt(7, "a"));
        assertTrue(params.getBoolean("b", false));
        // A null key stores nothing, which is why toString still lists only b.
        params.put(1, null);
        assertEquals("[parameters={b=true}]", params.toString());

        SynchronizedParameters sync = new SynchronizedParameters();
        sync.put("x", "k");
        // clone must return another SynchronizedParameters with its own values: removing k from
        // the original afterwards leaves x in the copy.
        Parameters copy = (Parameters) sync.clone();
        assertTrue(copy instanceof SynchronizedParameters);
        assertEquals("x", copy.get("k"));
        sync.put(null, "k");
        assertNull(sync.get("k"));
        assertEquals("x", copy.get("k")); // the copy keeps its own values
    }

    @Test
    public void legacyParametersWithoutTheRelativeRedirectKeyKeepTheConfigsChoice() {
        // The positional arguments are chosen so that relative redirects are off. An empty
        // MutableParameters has no relative-redirect key, so the merge must keep that false.
        http.RequestConfig rejecting = new http.RequestConfig(false, null, null, false, null, true, false, false, 50, true, null, null, 0, 0, 0);
        assertFalse(app.util2.AppUtils.mergeRequestConfig(new MutableParameters(), rejecting).getRelativeRedirectsAllowed());
    }

    @Test
    public void httpVersionsCompareByProtocolMajorMinor() {
        assertEquals(HttpVersion.HTTP_1_1, new HttpVersion(1, 1));
        assertEquals(HttpVersion.HTTP_1_1.hashCode(), new HttpVersion(1, 1).hashCode());
        assertNotEquals(HttpVersion.HTTP_1_1, new HttpVersion(1, 0));
        // Equality and hashCode depend on major and minor in their places: 2.1 and 1.2 share the
        // same digits yet must differ.
        assertNotEquals(new HttpVersion(2, 1), new HttpVersion(1, 2));
        assertEquals("HTTP/1.1", HttpVersion.HTTP_1_1.toString());
        try {
            // A negative major version is refused in the constructor with
            // IllegalArgumentException.
            new HttpVersion(-1, 0);
            fail("negative major accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void transformerKindZeroIsIdentity() {
        Resource res = new BytesResource(new byte[] {1, 2});
        // assertSame requires the identity transformer to hand back the very resource it got, not
        // a copy.
        assertSame(res, ByteBufferTransformer.IDENTITY.transcode(res, null));
    }

    @Test
    public void transformerTurnsAGifIntoItsBytes() {
        byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        // ByteBuffer.wrap shares the decoded array, so the header parser, the decoder and the
        // drawable read the same bytes, and that same array is the expected output.
        ByteBuffer data = ByteBuffer.wrap(gif);
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool()),
                new GifHeaderParser().setData(data).parseHeader(), data);
        // Frame size 1 by 1 with a matching first-frame bitmap; the unit transformation leaves
        // frames unchanged.
        GifDrawable drawable = new GifDrawable(RuntimeEnvironment.getApplication(), decoder, UnitTransformation.get(), 1, 1,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Transformer kind 1 must return the drawable's encoded bytes unchanged and leave the
        // drawable's buffer at position 0, so the buffer can still be read afterwards.
        Resource bytes = new ByteBufferTransformer(1).transcode(new GifDrawableResource(drawable), null);
        assertArrayEquals(gif, (byte[]) bytes.get());
        assertEquals(0, drawable.getBuffer().position());
    }

    @Test
    public void delimiterSearchTakesTheFirstListedKeyAndGivesItsLength() {
        // Several keys: a negative start is clamped to 0 and, at one index, the first key listed wins.
        assertEquals(new kotlin.Pair<>(2, 1), new DelimitedRangeFinder(1, java.util.Arrays.asList("B", "bc"), true).invoke("aabc", -3));
        // With the third argument true, matching ignores case: above, key B matched the b at index
        // 2 with length 1. Here bc is listed first, so it wins at index 2 with length 2.
        assertEquals(new kotlin.Pair<>(2, 2), new DelimitedRangeFinder(1, java.util.Arrays.asList("bc", "B"), true).invoke("aabc", 0));
        // The char-array form returns null when no delimiter occurs, as z is absent from aabc.
        assertNull(new DelimitedRangeFinder(0, new char[]{'z'}, false).invoke("aabc", 0));
    }

    /** A Glide module as a manifest names one. */
    public static class NamedModule implements com.bumptech.glide.module.GlideModule {
        /**
         * Both bodies are empty, so the module changes nothing and only its class matters to the
         * test below.
         */
        @Override public void applyOptions(android.content.Context context, com.bumptech.glide.GlideBuilder builder) {}
        @Override public void registerComponents(android.content.Context context, Glide glide, com.bumptech.glide.Registry registry) {}
    }

    @Test
    public void aGlideModuleIsMadeFromItsClassName() {
        // getName gives the nested class's binary name, with a $ between LibraryPiecesTest and
        // NamedModule, and that string is what gets parsed.
        assertTrue(app.util.ActionUtils.parseGlideModule(NamedModule.class.getName()) instanceof NamedModule);
    }

    @Test
    public void jsonLiteralsTakeNullAsJsonNullAndIntsWithinInclusiveBounds() {
        // A null number must become the JsonNull singleton, checked by identity.
        assertSame(JsonNull.INSTANCE, JsonLiterals.fromNumber(null));
        // -2147483648 is Integer.MIN_VALUE, so the inclusive lower bound converts. 2147483648
        // below is one more than Integer.MAX_VALUE and must throw NumberFormatException.
        assertEquals(Integer.MIN_VALUE, JsonLiterals.toInt(JsonLiterals.fromString("-2147483648")));
        assertThrows(NumberFormatException.class, () -> JsonLiterals.toInt(JsonLiterals.fromNumber(2147483648L)));
    }
}
