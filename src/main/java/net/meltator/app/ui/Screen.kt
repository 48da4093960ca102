/*
 * Defines navigation route strings: patterns in braces declare arguments, and the helper functions
 * fill those arguments in.
 */
package net.meltator.app.ui

object Screen {
    const val HOME = "home"
    const val CREDITS = "credits"
    const val EDITOR = "editor/{file}"
    const val SUBSCRIBE = "subscribe"
    const val PROFILE = "profile"
    const val SAMPLE = "sample/{id}"
    const val LOGIN = "login"
    const val BILLING = "billing"
    const val PAYMENT = "payment"
    const val FILES = "files"

    /**
     * For example, editorWithArgs("a") returns "editor/a", which matches the EDITOR pattern.
     */
    fun editorWithArgs(file: String) = "editor/$file"

    fun sampleWithArgs(id: Long) = "sample/$id"
}
