/*
 * Adapts a support map fragment's lifecycle to a remote renderer reached through MapCreator. Each
 * method gets a parcel from remoteDelegate.zza(), writes its arguments into it and sends it with a
 * fixed integer code through zzc, or through zzJ when a reply parcel is read back. Calls that
 * carry a Bundle pass zzcb.zzb the caller's Bundle and a new local one before sending, and the
 * same pair swapped afterwards. Every RemoteException is rethrown as MapException, so no method
 * throws a checked exception.
 */
package app.maps;

import maps.MapCreator;
import com.google.android.gms.maps.internal.zzcb;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import errors.MapException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.LifecycleDelegate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.GoogleMapOptions;

public final class RemoteMapDelegate implements LifecycleDelegate {

    public final MapCreator remoteDelegate;
    public final SupportMapFragment fragment;

    /**
     * The fragment is checked for null because onCreate reads its arguments; remoteDelegate is
     * stored without a check.
     */
    public RemoteMapDelegate(SupportMapFragment fragment, MapCreator remoteDelegate) {
        this.remoteDelegate = remoteDelegate;
        Preconditions.checkNotNull(fragment);
        this.fragment = fragment;
    }

    @Override
    public final void onDestroy() {
        try {
            remoteDelegate.zzc(8, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onInflate(Activity activity, Bundle options, Bundle savedState) {
        // options must be non-null since getParcelable is called on it; a missing "MapOptions" key
        // leaves mapOptions null, which is still passed to zzc.zze.
        GoogleMapOptions mapOptions = (GoogleMapOptions) options.getParcelable("MapOptions");

        try {
            Bundle remoteOptions = new Bundle();
            zzcb.zzb(savedState, remoteOptions);
            IObjectWrapper wrapper = ObjectWrapper.wrap(activity);
            Parcel parcel = remoteDelegate.zza();
            // Parcels are read sequentially, so the order wrapper, map options, Bundle has to
            // match what the remote side reads.
            zzc.zzg(parcel, wrapper);
            zzc.zze(parcel, mapOptions);
            zzc.zze(parcel, remoteOptions);
            remoteDelegate.zzc(2, parcel);
            zzcb.zzb(remoteOptions, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            remoteDelegate.zzc(6, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedState) {
        Bundle remoteBundle = new Bundle();

        try {
            zzcb.zzb(savedState, remoteBundle);
            Parcel parcel = remoteDelegate.zza();
            zzc.zze(parcel, remoteBundle);
            parcel = remoteDelegate.zzJ(10, parcel);
            // The reply begins with an int flag, and a Bundle is read only when it is nonzero; a
            // zero leaves remoteBundle as it was before the call.
            if (parcel.readInt() != 0) {
                remoteBundle.readFromParcel(parcel);
            }

            parcel.recycle();
            zzcb.zzb(remoteBundle, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            remoteDelegate.zzc(7, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        try {
            Bundle remoteBundle = new Bundle();
            zzcb.zzb(savedState, remoteBundle);
            Bundle fragmentArguments = this.fragment.getArguments();
            // Map options are forwarded only when the fragment has arguments containing
            // "MapOptions"; otherwise the outgoing Bundle goes without them.
            if (fragmentArguments != null && fragmentArguments.containsKey("MapOptions")) {
                zzcb.zzc(remoteBundle, "MapOptions", fragmentArguments.getParcelable("MapOptions"));
            }

            Parcel parcel = remoteDelegate.zza();
            zzc.zze(parcel, remoteBundle);
            remoteDelegate.zzc(3, parcel);
            zzcb.zzb(remoteBundle, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    public final void getMapAsync(OnMapReadyCallback callback) {
        try {
            // Each call creates a new wrapper, so calling twice with the same callback sends it
            // twice.
            MapReadyCallbackWrapper readyCallback = new MapReadyCallbackWrapper(callback, 1);
            Parcel parcel = remoteDelegate.zza();
            zzc.zzg(parcel, readyCallback);
            remoteDelegate.zzc(12, parcel);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle options) {
        try {
            Bundle remoteOptions = new Bundle();
            zzcb.zzb(options, remoteOptions);
            // Thread policy is relaxed to permitAll only around the remote call, and the finally
            // block restores the caller's policy even when the call throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitAll().build());

            IObjectWrapper result;
            try {
                IObjectWrapper inflaterWrapper = ObjectWrapper.wrap(inflater);
                IObjectWrapper containerWrapper = ObjectWrapper.wrap(container);
                Parcel parcel = remoteDelegate.zza();
                zzc.zzg(parcel, inflaterWrapper);
                zzc.zzg(parcel, containerWrapper);
                zzc.zze(parcel, remoteOptions);
                parcel = remoteDelegate.zzJ(4, parcel);
                // The reply carries a strong binder that becomes an IObjectWrapper, which is
                // unwrapped into the View returned to the fragment.
                result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                parcel.recycle();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }

            // The same zzcb.zzb pair runs again swapped after the call, as in the other
            // Bundle-carrying methods.
            zzcb.zzb(remoteOptions, options);
            return (View) ObjectWrapper.unwrap(result);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            remoteDelegate.zzc(9, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            remoteDelegate.zzc(5, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            remoteDelegate.zzc(15, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            remoteDelegate.zzc(16, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

}
