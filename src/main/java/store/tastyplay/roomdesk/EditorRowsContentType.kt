/*
 * Adapts a per-point content-type function into a lookup by position in items.
 */
package store.tastyplay.roomdesk

class EditorRowsContentType(
    private val contentType: (LabeledPoint) -> Any?,
    private val items: List<LabeledPoint>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
