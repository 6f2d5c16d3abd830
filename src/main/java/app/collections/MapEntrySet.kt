/*
 * Wraps a mutable set so that contains and remove accept any value but pass only Map.Entry
 * instances on to the subclass hooks, returning false for anything else; subclasses supply the
 * entry lookup and removal.
 */
package app.collections

internal abstract class MapEntrySet : AbstractMutableSet<Any?>() {

    final override fun contains(element: Any?): Boolean {
        if (element !is Map.Entry<*, *>) {
            return false
        }
        return containsEntry(element)
    }

    abstract fun containsEntryImpl(element: Map.Entry<*, *>): Boolean

    final override fun remove(element: Any?): Boolean {
        if (element !is Map.Entry<*, *>) {
            return false
        }
        return removeEntry(element)
    }

    fun containsEntry(element: Map.Entry<*, *>): Boolean {
        return containsEntryImpl(element)
    }

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean
}
