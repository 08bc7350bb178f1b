package status

/** A connection's outcome code (4: sign-in required) is Play services' ConnectionResult. */
typealias ConnectionStatus = com.google.android.gms.common.ConnectionResult
