/*
 * Streams items from a node over HTTP GET and restarts on failure. Each stream method builds a
 * cold flow that opens one request per collection and wraps it with retrying, which logs the
 * cause, waits retryDelay and then repeats the whole request without limit.
 */
package cash.atto.commons.wallet

import cash.atto.commons.AttoReceivable
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

private val logger = KotlinLogging.logger {}

class NodeClient(val url: String, var retryDelay: Duration = 10.seconds) {
    @PublishedApi
    internal val httpClient = HttpClient()

    inline fun <reified T> fetchStream(urlPath: String): Flow<T> = flow {
        httpClient.prepareGet("$url/$urlPath").execute { emitNdjson<T>(it) }
    }.retrying(FetchStreamRetryMessage(urlPath, this))

    fun receivableStream(urlPath: String, headers: Map<String, String> = emptyMap()): Flow<AttoReceivable> = flow {
        httpClient.prepareGet("$url/$urlPath") { headers(ReceivableHeaders(headers)) }.execute { emitReceivables(it) }
    }.retrying(ReceivableRetryMessage(urlPath, this))

    @PublishedApi
    internal fun <T> Flow<T>.retrying(message: () -> Any?): Flow<T> = retry { cause ->
        logger.warn(cause, message)
        // retryDelay is read at each failure, so changing it affects the next wait.
        delay(retryDelay)
        true
    }
}
