// Stands in for the log transport's client metrics: the dropped-event counts per log source and reason
// since the last upload, as the metrics upload sends them.
package metrics

class ClientMetrics(
    @JvmField val window: LongRange?,
    @JvmField val entries: List<SourceDrops>,
    @JvmField val totals: Long?,
    @JvmField val namespace: String
)

class SourceDrops(@JvmField val logSource: String, @JvmField val drops: List<Pair<DropReason, Long>>)

enum class DropReason(@JvmField val number: Int) {
    REASON_UNKNOWN(0), MESSAGE_TOO_OLD(1), CACHE_FULL(2), PAYLOAD_TOO_BIG(3), MAX_RETRIES_REACHED(4), INVALID_PAYLOAD(5), SERVER_ERROR(6);

    companion object {
        fun forNumber(number: Int): DropReason = values().firstOrNull { it.number == number } ?: REASON_UNKNOWN
    }
}
