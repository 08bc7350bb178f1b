package app.maps;

import remote.MapFragmentDelegate;
import app.preview.util.PreviewUtils;
import view.MapReadyCallback;

import errors.MapException;

import delegate.BitmapDescriptor;
import delegate.BitmapDescriptorWrapper;
import delegate.LifecycleDelegate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.G_2;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Forwards each fragment lifecycle event to the remote fragment delegate as a numbered parcel
 * transaction. Every RemoteException is rethrown as the unchecked MapException.
 */
public final class RemoteMapDelegate implements LifecycleDelegate {

    public final MapFragmentDelegate remoteDelegate;
    public final MapContainerFragment fragment;

    public RemoteMapDelegate(MapContainerFragment delegate, MapFragmentDelegate fragment) {
        this.remoteDelegate = fragment;
        G_2.h(delegate);
        this.fragment = delegate;
    }

    @Override
    public final void onDestroy() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            // The transaction codes are fixed by the remote interface. Changing one invokes a
            // different remote method.
            remoteDelegate.zzc(8, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onInflate(Activity activity, Bundle options, Bundle savedState) {
        // If the key is absent this is null, and null is what gets written to the parcel.
        GoogleMapOptions mapOptions = (GoogleMapOptions) options.getParcelable("MapOptions");

        try {
            Bundle remoteOptions = new Bundle();
            // The bundle is copied into a fresh one before the call and copied back after it, so
            // the caller's bundle is never handed to the remote side directly.
            PreviewUtils.copyMapOptions(savedState, remoteOptions);
            zza remoteDelegate = this.remoteDelegate;
            BitmapDescriptorWrapper wrapper = new BitmapDescriptorWrapper(activity);
            Parcel parcel = remoteDelegate.zza();
            // Arguments must be written in the order the remote side reads them: activity wrapper,
            // map options, then state bundle.
            zzc.zze(parcel, wrapper);
            zzc.zzd(parcel, mapOptions);
            zzc.zzd(parcel, remoteOptions);
            remoteDelegate.zzc(2, parcel);
            PreviewUtils.copyMapOptions(remoteOptions, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(6, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedState) {
        Bundle remoteBundle = new Bundle();

        try {
            PreviewUtils.copyMapOptions(savedState, remoteBundle);
            zza remoteDelegate = this.remoteDelegate;
            Parcel parcel = remoteDelegate.zza();
            zzc.zzd(parcel, remoteBundle);
            // The reply begins with a flag. A nonzero value means a bundle follows; zero leaves
            // remoteBundle as it was copied in.
            parcel = remoteDelegate.zzJ(10, parcel);
            if (parcel.readInt() != 0) {
                remoteBundle.readFromParcel(parcel);
            }

            // The reply parcel is recycled only after every value has been read from it.
            parcel.recycle();
            PreviewUtils.copyMapOptions(remoteBundle, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(7, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        try {
            Bundle remoteBundle = new Bundle();
            PreviewUtils.copyMapOptions(savedState, remoteBundle);
            Bundle fragmentArguments = this.fragment.getArguments();
            // The fragment arguments' MapOptions is added only when present, so a fragment without
            // arguments still gets its saved state forwarded.
            if (fragmentArguments != null && fragmentArguments.containsKey("MapOptions")) {
                PreviewUtils.putMapParcelable(remoteBundle, "MapOptions", fragmentArguments.getParcelable("MapOptions"));
            }

            zza remoteDelegate = this.remoteDelegate;
            Parcel parcel = remoteDelegate.zza();
            zzc.zzd(parcel, remoteBundle);
            remoteDelegate.zzc(3, parcel);
            PreviewUtils.copyMapOptions(remoteBundle, savedState);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    public final void getMapAsync(MapReadyCallback callback) {
        try {
            zza remoteDelegate = this.remoteDelegate;
            // The callback is wrapped so it can be written as an object the remote side can call
            // back.
            BrameLioDialog sheetCallback = new BrameLioDialog(callback, 1);
            Parcel parcel = remoteDelegate.zza();
            zzc.zze(parcel, sheetCallback);
            remoteDelegate.zzc(12, parcel);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle options) {
        try {
            Bundle remoteOptions = new Bundle();
            PreviewUtils.copyMapOptions(options, remoteOptions);
            // The thread policy is relaxed to permitAll for the remote call only. The finally
            // block restores the previous policy even when the call throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitAll().build());

            BitmapDescriptor result;
            try {
                zza remoteDelegate = this.remoteDelegate;
                BitmapDescriptorWrapper inflaterWrapper = new BitmapDescriptorWrapper(inflater);
                BitmapDescriptorWrapper containerWrapper = new BitmapDescriptorWrapper(container);
                Parcel parcel = remoteDelegate.zza();
                zzc.zze(parcel, inflaterWrapper);
                zzc.zze(parcel, containerWrapper);
                zzc.zzd(parcel, remoteOptions);
                parcel = remoteDelegate.zzJ(4, parcel);
                // The remote side returns the created view as a binder, which is unwrapped below
                // into the View.
                result = BitmapDescriptorWrapper.fromBinder(parcel.readStrongBinder());
                parcel.recycle();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }

            PreviewUtils.copyMapOptions(remoteOptions, options);
            return (View) BitmapDescriptorWrapper.unwrap(result);
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(9, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(5, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(15, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            zza remoteDelegate = this.remoteDelegate;
            remoteDelegate.zzc(16, remoteDelegate.zza());
        } catch (RemoteException e) {
            throw new MapException(e);
        }
    }

}
