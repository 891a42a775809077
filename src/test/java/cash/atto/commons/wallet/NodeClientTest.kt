/*
 * Runs NodeClient against an in-process JDK HTTP server on a free local port, where each handler
 * on /p writes a body and closes the exchange. Collecting to a list returns only once a response
 * ends cleanly.
 */
package cash.atto.commons.wallet

import cash.atto.commons.AttoReceivable
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.measureTimedValue

class NodeClientTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply { start() }
    /**
     * A short retry delay keeps the reconnect test fast while still measurable.
     */
    private val client = NodeClient("http://localhost:${server.address.port}", 200.milliseconds)

    private fun serve(handler: (HttpExchange) -> Unit) = server.createContext("/p") { it.use(handler) }

    private fun HttpExchange.send(body: String) {
        // Length 0 selects chunked transfer, so the body ends when the exchange is closed.
        sendResponseHeaders(200, 0)
        responseBody.write(body.toByteArray())
    }

    @Test
    fun fetchStreamDecodesLinesInOrder() = runBlocking {
        serve { it.send("1\n2\n3\n") }
        assertEquals(listOf(1, 2, 3), client.fetchStream<Int>("p").toList())
    }

    @Test
    fun receivableStreamSendsHeadersAndStreamsAgainAfterADrop() = runBlocking {
        val accepts = mutableListOf<List<String>>()
        serve {
            // Records the Accept values of every attempt, the first and the retried one.
            accepts += it.requestHeaders["Accept"]!!
            // The first response promises a body that it never sends.
            if (accepts.size == 1) it.sendResponseHeaders(200, 100) else it.send("{\"hash\":\"h1\",\"amount\":10}\n")
        }
        val (receivables, elapsed) = measureTimedValue {
            client.receivableStream("p", mapOf("Accept" to "application/json")).toList()
        }
        assertEquals(listOf(AttoReceivable("h1", 10u)), receivables)
        // Reaching this bound shows the client waited one retry delay before its second request.
        assertTrue(elapsed >= client.retryDelay)
        // Both attempts carried the caller's Accept value joined with the ndjson type.
        assertEquals(List(2) { listOf("application/json,application/x-ndjson") }, accepts)
    }
}
