/*
 * Streams an HTTP response body as newline-delimited JSON, decoding each line to T and emitting it
 * in arrival order.
 */
package cash.atto.commons.wallet

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

// Reads the response as newline-delimited JSON and emits one decoded item per line.
@PublishedApi
internal suspend inline fun <reified T> FlowCollector<T>.emitNdjson(response: HttpResponse) {
    val channel = response.body<ByteReadChannel>()
    while (!channel.isClosedForRead) {
        // On null, the loop goes back to check whether the channel has closed.
        val json = channel.readUTF8Line() ?: continue
        val item = Json.decodeFromString<T>(json)
        emit(item)
    }
    // If the channel closed with an error, that error is rethrown after the items already emitted.
    channel.closedCause?.let { throw it }
}
