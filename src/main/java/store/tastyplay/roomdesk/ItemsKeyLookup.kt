/*
 * Turns a key function that takes an item into a lookup by index by applying it to items[index].
 */
package store.tastyplay.roomdesk

internal class ItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
