/*
 * Starts the app with the "maps" definition against a local backend server. It checks the map
 * page's markers and camera, the location page reached by tapping a marker, and the permission
 * paths around that page. Setup copies the definition into a temporary data directory with BASE
 * replaced by the server's actual address, installs CreatorImpl, and waits until
 * CreatorImpl.markers holds two entries, so every test starts on a drawn map. Each location test
 * grants permission and simulates a GPS fix through Robolectric shadows. It then checks both the
 * text on screen and the location the backend recorded for the page, read back with saved().
 */
package app.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.BravoApp;
import com.tormenix.previewer.activities.BravoActivity;
import app.fragments.BravoFragment;
import app.fragments.LocationCoroutineKt;
import app.grant.PermissionResultListener;
import app.map.util.MapSupport;
import app.page.Page;
import app.util2.UiHelpersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import host.PreviewHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A map page's markers and camera, and a location page loaded for the device's location, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Started on port 0, so a free port is chosen; every URL used by the app or by saved() is
     * built from the port actually bound.
     */
    private HttpServer backend;
    private org.robolectric.android.controller.ActivityController<BravoActivity> controller;
    private BravoActivity activity;

    @Before
    public void start() throws Exception {
        // the definition's remote URLs point at this run's backend stand-in
        Path data = Files.createTempDirectory("backend");
        // The definition and page files below are written into these directories, so both must
        // exist first.
        Files.createDirectories(data.resolve("apps"));
        Files.createDirectories(data.resolve("pages"));
        // The server is started before the definition is written because its port is what replaces
        // BASE.
        backend = BackendServer.start(0, data);
        Files.writeString(data.resolve("apps/maps.json"), Files.readString(Path.of("stubs/backend/apps/maps.json"))
                .replace("BASE", "http://localhost:" + backend.getAddress().getPort()));
        // The location page's definition is copied unchanged.
        Files.copy(Path.of("stubs/backend/pages/near.json"), data.resolve("pages/near.json"));
        // Installed before launch, since the app builds its map during launch and the tests then
        // read markers and camera from CreatorImpl.
        CreatorImpl.install();
        controller = PreviewHost.launch(backend, "maps");
        activity = controller.get();
        // Both markers being present marks the map page as drawn. Index 0 is the marker that the
        // location tests tap.
        assertTrue(PreviewHost.idleUntil(() -> CreatorImpl.markers.size() == 2, 10_000));
    }

    @After
    public void stop() {
        // Ends the activity's lifecycle before the backend it talks to is stopped.
        controller.pause().stop().destroy();
        backend.stop(0);
    }

    @Test
    public void aMapPageHoldsItsMarkersAtTheirCoordinates() {
        assertEquals(52.5163, CreatorImpl.markers.get(0).getPosition().latitude, 1e-5);
        assertEquals(13.3777, CreatorImpl.markers.get(0).getPosition().longitude, 1e-5);
        assertEquals("Gate", CreatorImpl.markers.get(0).getTitle());
        assertEquals(52.5208, CreatorImpl.markers.get(1).getPosition().latitude, 1e-5);
        assertEquals(13.4094, CreatorImpl.markers.get(1).getPosition().longitude, 1e-5);
        assertEquals(52.52, CreatorImpl.camera.target.latitude, 1e-6);
        // A delta of 0 requires the zoom to be exactly 13.
        assertEquals(13f, CreatorImpl.camera.zoom, 0f);
    }

    @Test
    public void aMarkerTapOpensTheLocationPageLoadedForTheDevicesLocation() throws Exception {
        // Permission and a fix must exist before the tap, because the tap opens the location page,
        // which asks for the device's location.
        allowLocationAt(48.8584, 2.2945);
        CreatorImpl.tapMarker(0);
        // The heading carries the coordinates, so its text shows that the page was loaded for this
        // fix and not another.
        assertTrue(PreviewHost.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Places near 48.8584,2.2945") != null, 10_000));
        assertEquals(48.8584, BravoApp.lastLocation.getLatitude(), 1e-6);
        // The backend records the coordinates the page was requested with; saved() returns them as
        // JSON text.
        assertEquals("{\"lat\":48.8584,\"lng\":2.2945}", saved());
    }

    @Test
    public void pullingALocationPageLoadsItAgainForWhereTheDeviceIsNow() throws Exception {
        allowLocationAt(48.8584, 2.2945);
        CreatorImpl.tapMarker(0);
        assertTrue(PreviewHost.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Places near 48.8584,2.2945") != null, 10_000));
        // A second, different fix lets a reload be told apart from the first load.
        allowLocationAt(51.5007, -0.1246);
        // reduce((a, b) -> b) keeps the last BravoFragment in the manager's list, taken here as
        // the location page on top.
        BravoFragment near = (BravoFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BravoFragment).reduce((a, b) -> b).get();
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection and called directly, as a finished pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(near.getSwipeRefresh())).onRefresh();
        assertTrue(PreviewHost.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Places near 51.5007,-0.1246") != null, 10_000));
        assertEquals("{\"lat\":51.5007,\"lng\":-0.1246}", saved());
        // the page shown keeps the device's location
        assertTrue(PreviewHost.idleUntil(() -> BravoApp.lastLocation.getLatitude() == 51.5007, 5_000));
    }

    @Test
    public void allowingLocationOnALocationPageLoadsItForTheDevicesLocation() throws Exception {
        allowLocationAt(48.8584, 2.2945);
        CreatorImpl.tapMarker(0);
        // The location page must have shown its "Use my location" control before it can be
        // clicked.
        assertTrue(PreviewHost.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Use my location") != null, 10_000));
        allowLocationAt(40.6892, -74.0445);
        findText(activity.getWindow().getDecorView(), "Use my location").performClick();
        // Robolectric records the permission request instead of showing a dialog; the wait lasts
        // until the click has issued it.
        assertTrue(PreviewHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, 5_000));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which is PERMISSION_GRANTED, so this replies that every
        // requested permission was granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        assertTrue(PreviewHost.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Places near 40.6892,-74.0445") != null, 10_000));
        assertEquals("{\"lat\":40.6892,\"lng\":-74.0445}", saved());
    }

    /** Location allowed, turned on, and the device at [lat],[lng]. */
    private void allowLocationAt(double lat, double lng) {
        // Granting both coarse and fine location covers whichever of the two the app checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Gives the fix a current timestamp rather than the default of 0.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric's simulateLocation records the fix as the last known GPS location and passes
        // it to registered listeners.
        shadowOf(manager).simulateLocation(here);
    }

    @Test
    public void withLocationRefusedTheLocationPageIsNotLoaded() throws Exception {
        // Both location permissions are refused before the marker tap.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CreatorImpl.tapMarker(0);
        // A condition that is never met: this only idles for one second so that a wrongly started
        // load would have time to appear.
        PreviewHost.idleUntil(() -> false, 1_000);
        assertNull(findText(activity.getWindow().getDecorView(), "Places near 48.8584,2.2945"));
        // With no location sent, the backend answers with an error body, which saved() reads from
        // the error stream.
        assertTrue(saved().startsWith("{\"error\""));
    }

    @Test
    public void aLocationPageWhoseFragmentIsDetachedEndsItsWaitInsteadOfCrashing() throws Exception {
        // The "near" page is taken from the loaded definition, marked rendered, and given to a
        // fragment that was never added to any activity.
        Page near = MapSupport.Companion.findEntry("near");
        near.setRenderedPageContent(true);
        BravoFragment detached = new BravoFragment();
        detached.setPageValue(near);
        // The loading overlay is shown first so that the test can see it hidden again when the
        // wait ends.
        activity.showLoading(true);
        // loadLocation is a suspend function, so Java passes the continuation as its last
        // argument; runBlocking blocks until it returns.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> LocationCoroutineKt.loadLocation(detached, done));
        // The overlay going back to GONE shows that the location wait ended for the detached
        // fragment instead of throwing.
        assertTrue(PreviewHost.idleUntil(() -> activity.loadingOverlay.getVisibility() == View.GONE, 2_000));
    }

    @Test
    public void aPermissionListenerOtherThanTheActivityHearsWhatWasGrantedAndDenied() {
        List<String> heard = new ArrayList<>();
        PermissionResultListener listener = new PermissionResultListener() {
            @Override public void handlePermissionsGranted() { heard.add("granted"); }
            @Override public void handlePermissionsDenied(List<String> denied) { heard.addAll(denied); }
        };
        // Request code 1, with fine location granted and coarse denied; the listener is passed in
        // place of the activity.
        UiHelpersKt.runAnnotatedMethods(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, listener);
        // For a mixed result both callbacks run, granted first, and the denied list holds only the
        // coarse permission.
        assertEquals(List.of("granted", Manifest.permission.ACCESS_COARSE_LOCATION), heard);
    }

    /** The location the backend stand-in saved for the location page (its error if none). */
    private String saved() throws Exception {
        // Queries the backend for the location it stored for the "near" page.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new URL("http://localhost:" + backend.getAddress().getPort() + "/pages/near/location").openConnection();
        // Status 200 returns the body; any other status reads the error stream, so an error reply
        // comes back as text instead of being thrown.
        return new String((get.getResponseCode() == 200 ? get.getInputStream() : get.getErrorStream()).readAllBytes());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
