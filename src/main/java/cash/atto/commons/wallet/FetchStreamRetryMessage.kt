/*
 * Lazily builds a retry log message with the stream path and the client's retry delay.
 */
package cash.atto.commons.wallet

@PublishedApi
internal class FetchStreamRetryMessage(
    private val urlPath: String,
    private val client: NodeClient,
) : () -> Any? {
    override fun invoke() = "Failed to stream $urlPath. Retrying in ${client.retryDelay}..."
}
