/*
 * Streams receivables from a newline-delimited JSON response body, decoding each line with
 * AttoReceivable's serializer and emitting it.
 */
package cash.atto.commons.wallet

import cash.atto.commons.AttoReceivable
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

internal suspend fun FlowCollector<AttoReceivable>.emitReceivables(response: HttpResponse) {
    val channel = response.body<ByteReadChannel>()
    while (!channel.isClosedForRead) {
        // On null, the loop goes back to check whether the channel has closed.
        val json = channel.readUTF8Line() ?: continue
        val item = Json.decodeFromString(AttoReceivable.serializer(), json)
        emit(item)
    }
    // An error-closed channel rethrows its cause after earlier emits.
    channel.closedCause?.let { throw it }
}
