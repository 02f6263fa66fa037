package store.tastyplay.roomdesk

/**
 * Turns a per-point key into the index-based form; an index outside items throws.
 */
class EditorRowsKey(
    private val key: (LabeledPoint) -> Any,
    private val items: List<LabeledPoint>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}

/** The rows keyed here are plan points. */
typealias LabeledPoint = WorldPoint
