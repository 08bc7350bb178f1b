package adapters

typealias ErrorAdapter = com.auth0.android.request.ErrorAdapter<*>
