/*
 * Declares an abstract Node subclass with an empty companion object.
 */
package core

abstract class Root : Node() {
    companion object
}
