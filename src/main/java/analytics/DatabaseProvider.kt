/*
 * Builds the Room database named ixvobex_database once, from the application context, and caches
 * it in IxvobexDatabase.instance.
 */
package analytics

import android.content.Context
import androidx.room.Room
import com.tormenix.previewer.room.IxvobexDatabase

/** IxvobexDatabase's companion: the one database of the app, built on first use. */
class DatabaseProvider {
    fun getInstance(context: Context): IxvobexDatabase =
        IxvobexDatabase.instance ?: synchronized(this) {
            IxvobexDatabase.instance ?: Room.databaseBuilder(context.applicationContext, IxvobexDatabase::class.java, "ixvobex_database")
                .build().also { IxvobexDatabase.instance = it }
        }
}
