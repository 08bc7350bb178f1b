/*
 * Stand-in for Google Play services' maps module, the on-device renderer that AppHelpers.getRendererCreator loads
 * (class com.google.android.gms.maps.internal.CreatorImpl) and that Robolectric lacks: a blank map surface that keeps
 * the markers added to it and its camera. It draws no map. Install with CreatorImpl.install().
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.view.View;

import app.preview.util.AppHelpers;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import maps.MapCreator;

public final class CreatorImpl extends Binder implements zzf {
    /** The last map's markers as added (each also tagged through its Marker), and its camera (null until moved). */
    public static final List<MarkerOptions> markers = new ArrayList<>();
    public static final List<Object> markerTags = new ArrayList<>();
    public static CameraPosition camera;
    private static final List<zzah> markerDelegates = new ArrayList<>();
    private static zzav markerClickListener;

    /** Makes this the renderer AppHelpers.getRendererCreator answers with. */
    public static void install() {
        AppHelpers.cachedRenderer = new MapCreator(new CreatorImpl(), "com.google.android.gms.maps.internal.ICreator");
    }

    /** A tap on the last map's marker [index]: its map's marker-click listener hears it. */
    public static void tapMarker(int index) throws android.os.RemoteException {
        if (markerClickListener != null) markerClickListener.zzb(markerDelegates.get(index));
    }

    public CreatorImpl() {
        attachInterface(this, "com.google.android.gms.maps.internal.ICreator");
    }

    @Override public IBinder asBinder() { return this; }

    /** The renderer-type query and the init calls AppHelpers sends as transactions: renderer type 0, nothing else to do. */
    @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (reply != null) { reply.writeNoException(); reply.writeInt(0); }
        return true;
    }

    @Override public int zzd() { return 0; }

    @Override public ICameraUpdateFactoryDelegate zze() {
        return local(ICameraUpdateFactoryDelegate.class, (m, a) -> ObjectWrapper.wrap(m.getName().equals("newLatLngZoom")
                ? CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1]) : m.getName().equals("newCameraPosition") ? a[0] : null));
    }

    /**
     * Fragment and Street View panorama delegates come back null here, where the maps module
     * returns a working delegate.
     */
    @Override public IMapFragmentDelegate zzf(IObjectWrapper activity) { return null; }

    @Override public IMapViewDelegate zzg(IObjectWrapper context, GoogleMapOptions options) {
        // All recorded state is static and is cleared each time a map view is made, so only the
        // last map's markers, tags, camera and click listener stay reachable; the maps module
        // keeps each map's state apart.
        markers.clear(); markerTags.clear(); markerDelegates.clear(); camera = null; markerClickListener = null;
        View surface = new View((Context) ObjectWrapper.unwrap(context));
        IGoogleMapDelegate map = local(IGoogleMapDelegate.class, (m, a) -> {
            switch (m.getName()) {
                case "addMarker": return marker((MarkerOptions) a[0]);
                // animateCamera moves the camera at once, with no animation and no completion
                // callback, unlike the maps module.
                case "moveCamera": case "animateCamera": camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "getCameraPosition": return camera;
                case "setOnMarkerClickListener": markerClickListener = (zzav) a[0]; return null;
                default: return null;
            }
        });
        return local(IMapViewDelegate.class, (m, a) -> {
            switch (m.getName()) {
                case "getView": return ObjectWrapper.wrap(surface);
                case "getMap": return map;
                case "getMapAsync": try { ((zzat) a[0]).zzb(map); } catch (android.os.RemoteException e) { throw new IllegalStateException(e); } return null;
                default: return null;
            }
        });
    }

    private static zzah marker(MarkerOptions options) {
        int index = markers.size();
        markers.add(options);
        markerTags.add(null);
        zzah marker = local(zzah.class, (m, a) -> {
            switch (m.getName()) {
                // A marker's position and title stay as they were added: other setters fall to the
                // default case and change nothing, unlike the maps module.
                case "zzj": return options.getPosition();
                case "zzm": return options.getTitle();
                case "zzk": return "m" + index;
                case "zzi": return ObjectWrapper.wrap(markerTags.get(index));
                case "zzz": markerTags.set(index, ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                case "zzg": return index;
                case "zzE": return a[0] == markerDelegates.get(index);
                default: return null;
            }
        });
        markerDelegates.add(marker);
        return marker;
    }

    @Override public IStreetViewPanoramaFragmentDelegate zzh(IObjectWrapper activity) { return null; }
    @Override public IStreetViewPanoramaViewDelegate zzi(IObjectWrapper context, StreetViewPanoramaOptions options) { return null; }
    /** Bitmap descriptors are the wrapped bitmaps (or names) themselves. */
    @Override public zzi zzj() { return local(zzi.class, (m, a) -> ObjectWrapper.wrap(a == null ? null : a[0])); }
    @Override public void zzk(IObjectWrapper resources, int version) {}
    @Override public void zzl(IObjectWrapper resources, int version) {}
    @Override public void zzm(IObjectWrapper context) {}

    /** An in-process delegate of [type] answering with [calls]; unanswered calls return null, 0 or false. */
    @SuppressWarnings("unchecked")
    private static <T extends IInterface> T local(Class<T> type, BiFunction<Method, Object[], Object> calls) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getName().equals("asBinder")) return binder;
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0]
                    : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            Object result = calls.apply(m, a);
            Class<?> r = m.getReturnType();
            if (result != null || !r.isPrimitive() || r == void.class) return result;
            return r == boolean.class ? (Object) false : r == float.class ? (Object) 0f : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : (Object) 0;
        });
    }
}
