/*
 * Sets up a map renderer for either a map view or a support map fragment, and holds work back
 * until the renderer exists. initialize queues the callback in pendingCallbacks and merges saved
 * state into one Bundle. While lifecycleDelegate is still null, it runs MapInitializer, asks
 * DelegateCreator for a remote delegate, wraps it (mode 0 here, other modes through initializeMap)
 * and passes it to stateDispatcher.setCallback. Queued map-ready listeners are then forwarded to
 * getMapAsync on lifecycleDelegate and cleared. Once lifecycleDelegate is set, initialize runs the
 * callback at once instead of queuing it.
 */
package app.maps;

import app.support.MultiHandler;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.view.RoundedMapView;

import errors.MapException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import delegate.PendingAction;

import maps.MapCreator;
import remote.DelegateCreator;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IMapViewDelegate;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.internal.zac;

import java.util.ArrayList;
import java.util.LinkedList;

public final class MapFragmentHost {

    /**
     * Built with this host and 6; both initialize branches copy it into stateDispatcher before any
     * delegate is created.
     */
    public final MultiHandler initialDispatcher = new MultiHandler(this, 6);
    public Context context;
    public Object mapOwner;
    // 0: hosted by a map view, 1: hosted by a fragment
    public int mode;
    /**
     * OnMapReadyCallback objects waiting for the delegate; both constructors create it, and each
     * successful delegate setup drains it.
     */
    public ArrayList pendingListeners;
    /**
     * Merged copy of every Bundle passed to initialize before the delegate existed.
     */
    public Bundle savedState;
    /**
     * Created lazily on the first initialize and trimmed from its tail by discardPendingAtOrAbove.
     */
    public LinkedList pendingCallbacks;
    public LifecycleDelegate lifecycleDelegate;
    public MultiHandler stateDispatcher;

    public MapFragmentHost() {}

    /**
     * Adds a vertical panel to layout holding the message derived from the current Play services
     * status and, only when getErrorResolutionIntent returns an intent, a button labelled with the
     * derived action text that starts that intent on click.
     */
    public static void showGooglePlayError(FrameLayout layout) {
        GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
        Context context = layout.getContext();
        int status = availability.isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        String message = zac.zac(context, status);
        String action = zac.zab(context, status);
        LinearLayout messageLayout = new LinearLayout(layout.getContext());
        // The message stacks above the button.
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(messageLayout);
        TextView textView = new TextView(layout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        messageLayout.addView(textView);
        Intent errorIntent = availability.getErrorResolutionIntent(context, status, null);
        if (errorIntent != null) {
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            button.setText(action);
            messageLayout.addView(button);
            button.setOnClickListener(v -> context.startActivity(errorIntent));
        }

    }

    /**
     * Pops actions from the tail while the last one's state() is at least level, stopping at the
     * first lower one; e.g. states [1, 3, 5] with level 3 removes 5 and 3 and keeps 1. A high
     * state sitting behind a lower one is never reached. pendingCallbacks must already exist, so
     * initialize has to run first.
     */
    public final void discardPendingAtOrAbove(int level) {
        while (!this.pendingCallbacks.isEmpty()
            && ((PendingAction) this.pendingCallbacks.getLast()).state() >= level) {
            this.pendingCallbacks.removeLast();
        }
    }

    /**
     * When lifecycleDelegate is already set, only the callback runs and savedState is ignored;
     * otherwise the callback and state are queued and a delegate is built.
     */
    public final void initialize(Bundle savedState, PendingAction callback) {

        if (this.lifecycleDelegate == null) {
            if (this.pendingCallbacks == null) {
                this.pendingCallbacks = new LinkedList();
            }
            this.pendingCallbacks.add(callback);
            if (savedState != null) {
                if (this.savedState == null) {
                    // The first Bundle is cloned so later putAll merges never write into the
                    // caller's Bundle; keys from later calls override earlier ones.
                    this.savedState = (Bundle) savedState.clone();
                } else {
                    this.savedState.putAll(savedState);
                }
            }
            switch (this.mode) {
            case 0:
                // Both branches set the dispatcher first because setCallback needs it, and
                // initializeMap returns early while it is null.
                this.stateDispatcher = this.initialDispatcher;
                Context ctx = this.context;
                if (this.lifecycleDelegate == null) {
                    try {
                        // Holding the MapInitializer class lock keeps two hosts from running its
                        // initialize at the same time.
                        synchronized (MapInitializer.class) {
                            MapInitializer.initialize(ctx);
                        }
                        IMapViewDelegate viewDelegate = DelegateCreator.createMapViewDelegate(app.preview.util.AppHelpers.getRendererCreator(ctx), ObjectWrapper.wrap(ctx));
                        if (viewDelegate == null) {
                            // With no delegate, the pending listeners and the queued callback
                            // simply stay queued.
                            return;
                        }
                        this.stateDispatcher.setCallback(new MapViewLifecycleDelegate((RoundedMapView) this.mapOwner, viewDelegate));
                        ArrayList pending = this.pendingListeners;

                        // Listeners are replayed in insertion order and then cleared, so a later
                        // successful setup cannot register them twice.
                        for (Object listener : pending) {
                            ((MapViewLifecycleDelegate) this.lifecycleDelegate).getMapAsync((OnMapReadyCallback) listener);
                        }

                        pending.clear();
                    } catch (RemoteException e) {
                        // Binder failures surface as the unchecked MapException, so callers need
                        // no throws clause.
                        throw new MapException(e);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Play services are unavailable; the map stays uninitialized.
                    }
                }
                break;

            default:
                this.stateDispatcher = this.initialDispatcher;
                // The fragment path runs the same steps through initializeMap.
                this.initializeMap();
                break;
            }
        } else {
            callback.run();
        }
    }

    /**
     * Does nothing unless context is a non-null Activity, a dispatcher has been chosen and no
     * delegate exists yet; a context of another Context type fails the cast with
     * ClassCastException.
     */
    public void initializeMap() {
        Activity activity = (Activity) this.context;
        if (activity != null && this.stateDispatcher != null && this.lifecycleDelegate == null) {
            try {
                synchronized (MapInitializer.class) {
                    MapInitializer.initialize(activity);
                }
                MapCreator rendererCreator = app.preview.util.AppHelpers.getRendererCreator(activity);
                MapCreator fragmentDelegate = DelegateCreator.createFragmentDelegate(rendererCreator, ObjectWrapper.wrap(activity));
                if (fragmentDelegate == null) {
                    return;
                }
                this.stateDispatcher.setCallback(new RemoteMapDelegate((SupportMapFragment) this.mapOwner, fragmentDelegate));
                ArrayList pending = this.pendingListeners;

                for (Object listener : pending) {
                    ((RemoteMapDelegate) this.lifecycleDelegate).getMapAsync((OnMapReadyCallback) listener);
                }

                pending.clear();
            } catch (RemoteException e) {
                throw new MapException(e);
            } catch (GooglePlayServicesNotAvailableException e) {
                // Play services are unavailable; the map stays uninitialized.
            }
        }
    }

    /**
     * Map-view mode keeps the view as mapOwner and uses the given context for renderer creation.
     */
    public MapFragmentHost(RoundedMapView mapView, Context context) {
        this.mode = 0;
        this.pendingListeners = new ArrayList();
        this.mapOwner = mapView;
        this.context = context;
    }

    /**
     * Fragment mode leaves context null, so initializeMap does nothing until context is assigned
     * an Activity.
     */
    public MapFragmentHost(SupportMapFragment fragment) {
        this.mode = 1;
        this.pendingListeners = new ArrayList();
        this.mapOwner = fragment;
    }

}
