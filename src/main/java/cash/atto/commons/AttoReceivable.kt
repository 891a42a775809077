/*
 * Serializable record pairing a receivable's hash string with its unsigned amount.
 */
package cash.atto.commons

import kotlinx.serialization.Serializable

@Serializable
data class AttoReceivable(val hash: String, val amount: ULong)
