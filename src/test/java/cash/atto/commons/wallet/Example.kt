/*
 * Prints receivables, then raw JSON objects, streamed from the node URL and path given as
 * arguments.
 */
package cash.atto.commons.wallet

import kotlinx.serialization.json.JsonObject

suspend fun main(args: Array<String>) {
    val client = NodeClient(args[0])
    client.receivableStream(args[1]).collect { println(it) }
    client.fetchStream<JsonObject>(args[1]).collect { println(it) }
}
