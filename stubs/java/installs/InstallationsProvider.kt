// Stand-in for Firebase Installations (not served): no installation id or token can be had.
package installs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class InstallationsProvider {
    fun fetchId(): Task<String> = Tasks.forException(IOException("no installations service"))
    fun fetchToken(): Task<String> = Tasks.forException(IOException("no installations service"))
}
