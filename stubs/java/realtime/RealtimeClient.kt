// Stand-in for Firebase Remote Config's realtime HTTP client (firebase-config is not served): no realtime service can be
// reached, so it never connects; a connection asked for fails and a retry is counted.
package realtime

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import installs.InstallationsProvider
import java.io.IOException
import java.util.Date
import java.util.concurrent.Executor

class RealtimeClient(val installations: InstallationsProvider, val executor: Executor) {
    class BackoffInfo(val endTime: Date)
    class Metadata { fun backoffInfo() = BackoffInfo(Date(0)) }

    val metadata = Metadata()
    var retries = 0

    fun canConnect() = false

    fun scheduleRetry() { retries++ }

    fun connect(id: Task<String>, token: Task<String>): Task<Any?> = Tasks.forException(IOException("no realtime service"))
}
