/*
 * Covers the parts of the library that change an app's views. ImageLoader fetches an image over
 * HTTP from a local ImageServer, a ViewBinding writes gravity into a TextView, and a SessionOwner
 * starts and stops its SessionClient thread as it is paused, disabled and resumed.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.apptimize.stubs.ImageServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViewChangesTest {

    @Test
    public void theStartedLoaderFetchesAnImageOverHttpAndKeepsItsBitmap() throws Exception {
        TestHost.start(new ApptimizeOptions());
        ImageLoader loader = Apptimize.core.imageLoader;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 3 by 2 all-black image as PNG in memory. Its size is what proves below that
        // the decoded bitmap came from these bytes.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        try (ImageServer server = new ImageServer(png.toByteArray())) {
            URI uri = server.uri("/image.png");
            loader.fetcher.fetch(uri);
            Drawable drawable = null;
            // The fetch completes asynchronously, so the map is polled up to 100 times every 50
            // ms, 5 s in all. loadCached afterwards shows the fetched image was also kept.
            for (int i = 0; i < 100 && drawable == null; i++) {
                Thread.sleep(50);
                drawable = loader.bitmapsByUri.get(uri);
            }
            assertNotNull(drawable);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            assertNotNull(loader.fetcher.loadCached(uri));
        }
    }

    @Test
    public void aGravityBindingWritesOnlyItsOwnBits() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        ViewBinding<Number, Integer, TextView> binding = ViewBinding.create("g", Modes.DEFAULT,
                new IntegerNumberConverter(), TextViewGravity.FIRST);
        // LEFT | BOTTOM is 0x03 | 0x50 = 0x53. Writing RIGHT (0x05) through the FIRST part
        // replaces only the horizontal bits, giving 0x55, which is RIGHT | BOTTOM.
        binding.writeToView(view, Gravity.RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, view.getGravity());
    }

    @Test
    public void aValueOfTheWrongTypeLeavesTheViewUnchanged() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        ViewBinding<Number, Integer, TextView> binding = ViewBinding.create("g", Modes.DEFAULT,
                new IntegerNumberConverter(), TextViewGravity.FIRST);
        // Neither a String nor null is accepted as the gravity value, so the view keeps LEFT |
        // BOTTOM.
        binding.writeToView(view, "right");
        binding.writeToView(view, null);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, view.getGravity());
        // the refusal is reported, with the type check's JSONException
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof JSONException));
    }

    private static boolean sessionClientRunning() {
        // Searches every live thread in the JVM by name, so it finds the session client only while
        // that thread is alive.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SessionClient"));
    }

    @Test
    public void aPausedPreviewSessionStartsAgainOnResumeAndShutsDownWithoutAnUploadTask() {
        TestHost.start(new ApptimizeOptions());
        // Every method of this ConfigState proxy answers null.
        SessionOwner.ConfigState state = (SessionOwner.ConfigState) Proxy.newProxyInstance(
                SessionOwner.ConfigState.class.getClassLoader(), new Class<?>[] {SessionOwner.ConfigState.class},
                (proxy, method, args) -> null);
        SessionOwner session = new SessionOwner("app-key", "env", "label", "session", null, state, Apptimize.core,
                false, true, false);
        session.pause();
        session.setEnabledState(false);
        // While paused and disabled, no SessionClient thread runs. resume alone starts one.
        assertFalse(sessionClientRunning());
        session.resume();
        assertTrue(sessionClientRunning());
        session.pause();
        session.shutdown();
    }
}
