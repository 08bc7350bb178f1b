package Z0

typealias d_2 = com.google.android.datatransport.Priority
