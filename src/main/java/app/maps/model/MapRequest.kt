package app.maps.model

import android.content.Context
import com.google.android.gms.maps.GoogleMapOptions

/** A map to make: where it shows, with which options. */
class MapRequest(val context: Context, val options: GoogleMapOptions?)
