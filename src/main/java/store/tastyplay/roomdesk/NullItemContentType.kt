/*
 * Content-type function that ignores its item and always returns null.
 */
package store.tastyplay.roomdesk

object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
