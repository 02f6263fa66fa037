/*
 * Key function that returns null for every item, whatever item it is given.
 */
package store.tastyplay.roomdesk

internal object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
