/*
 * Turns a content-type function that takes an item into a lookup by index: it reads items[index]
 * and passes that item on.
 */
package store.tastyplay.roomdesk

internal class ItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
