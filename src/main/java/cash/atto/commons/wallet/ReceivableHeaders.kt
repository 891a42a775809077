/*
 * Copies the given headers onto a request builder, then appends an Accept header for
 * newline-delimited JSON.
 */
package cash.atto.commons.wallet

import io.ktor.http.HeadersBuilder

internal class ReceivableHeaders(private val headers: Map<String, String>) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        headers.forEach { (key, value) -> builder.append(key, value) }
        builder.append("Accept", "application/x-ndjson")
    }
}
