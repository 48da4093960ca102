/*
 * A function that returns null for any item it receives.
 */
package net.meltator.app.screens

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
