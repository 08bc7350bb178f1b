/*
 * Stores one analytics event and, once at least ten are stored, posts every stored event in a
 * single HTTP batch. Each new event is inserted through IxvobexTracker.eventDao, and then the
 * whole table is read back, so earlier unsent events ride along. The shared
 * IxvobexTracker.batchInFlight flag is raised before the request and cleared on the success,
 * failure and caught-exception paths, so a sender that runs in the meantime only stores its event.
 * Rows are deleted only after a success code, so a failed batch stays stored and is sent again
 * with the next full batch.
 */
package app.ixvobex

import app.preview.util.isSuccessCode

import ixvobex.IxvobexEvent

import analytics.EventEntity
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import logging.Logger3 as Logger

import services.AppServices

import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Holds a single event, and send is a suspend call; IxvobexTracker.enqueueEvent runs it on its IO
 * scope.
 */
public class BatchEventsSender(event: IxvobexEvent) {
    private val event: IxvobexEvent

    init {
        this.event = event
    }

    public suspend fun send() {
        val currentEvent = this.event

        // The row is written before any batch check, so the event is kept even when nothing is
        // sent now.
        IxvobexTracker.eventDao.insert(EventEntity(0L, currentEvent))

        // Read after the insert, so the list holds the new event plus any left by earlier failed
        // or below-threshold calls.
        val allEvents = IxvobexTracker.eventDao.getAll()

        Logger.debug(
            "Batch Events - Event stored: %s. Total stored: %s",
            currentEvent.event, allEvents.size.toString()
        )

        // Events and ids are collected in the same order, so the ids deleted after success match
        // exactly the events that were sent.
        val eventsList = ArrayList<IxvobexEvent>()
        val eventIdsList = ArrayList<Long>()

        val listIterator = allEvents.iterator()
        while (listIterator.hasNext()) {
            val entity = listIterator.next()
            eventsList.add(entity.event)
            eventIdsList.add(entity.id)
        }

        // Every stored row counts, and the batch is not capped at ten. With 9 rows nothing is
        // sent, and with 12 rows left after a failed attempt all 12 go together.
        val totalSize = allEvents.size

        // Only a full batch is sent, and only one batch at a time.
        if (totalSize < 10 || IxvobexTracker.batchInFlight) {
            return
        }

        // Raised before the request, so concurrent senders store their events and return without
        // sending.
        IxvobexTracker.batchInFlight = true
        Logger.debug(
            "Batch Events - Batch completed!!, Sending %s",
            allEvents.size.toString()
        )

        try {
            val httpClient = AppServices.httpClient()
            val responseCall = httpClient.newCall(app.preview.util.AppSupport.eventsBatchRequest(eventsList))
            val response = FirebasePerfOkHttpClient.execute(responseCall)

            // Any code that isSuccessCode rejects counts as a failure and keeps the rows.
            val isSuccess = response.code.isSuccessCode()

            if (isSuccess) {
                var formattedEvents = IxvobexTracker.formatEvents(eventsList)
                Logger.debug("Batch Events - Sent! %s", formattedEvents)

                // Only the ids gathered for this batch are deleted, so rows inserted by other
                // senders during the request survive.
                IxvobexTracker.eventDao.deleteByIds(eventIdsList)
                IxvobexTracker.batchInFlight = false
                return
            }

            var formattedEvents = IxvobexTracker.formatEvents(eventsList)
            Logger.error(
                "Batch Events - Error sending Ixvobex batch: %s",
                formattedEvents
            )

            IxvobexTracker.batchInFlight = false
            return

        } catch (exception: UnknownHostException) {
            // A network failure ends like a rejected response: the flag is cleared and the rows
            // stay stored for the next full batch.
            Logger.error(
                "Batch Events - Tried to send without connection: %s",
                exception.localizedMessage
            )
            IxvobexTracker.batchInFlight = false
            return
        } catch (exception: SocketTimeoutException) {
            Logger.error(
                "Batch Events - Socket timeout: %s",
                exception.localizedMessage
            )
            IxvobexTracker.batchInFlight = false
            return
        } catch (exception: Exception) {
            Logger.error(
                "Batch Events - Unknown exception: %s",
                exception.localizedMessage
            )
            IxvobexTracker.batchInFlight = false
            return
        }
    }
}
