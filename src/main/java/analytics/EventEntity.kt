package analytics

import androidx.room.Entity
import androidx.room.PrimaryKey
import ixvobex.IxvobexEvent

/** An analytics event waiting in the database to go out with a batch; id 0 takes the next free id. */
@Entity(tableName = "ixvobex_events")
data class EventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val event: IxvobexEvent
)
