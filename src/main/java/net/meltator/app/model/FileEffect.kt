/*
 * Sealed file Effect set holding either a text Message or the Cleared singleton.
 */
package net.meltator.app.model

sealed class FileEffect : Effect {
  data class Message(val msg: String) : FileEffect()

  object Cleared : FileEffect()
}
