/*
 * Sealed set of editor Effect values, so a when over EditorEffect can be exhaustive without an
 * else branch.
 */
package net.meltator.app.model

sealed class EditorEffect : Effect {
  /**
   * This is the only case that carries data, and as a data class two Messages with equal text
   * compare equal.
   */
  data class Message(val msg: String) : EditorEffect()

  object OperationFailed : EditorEffect()

  object SaveError : EditorEffect()

  object SaveSuccess : EditorEffect()

  object InsufficientBalance : EditorEffect()

  object ServiceUnavailable : EditorEffect()

  object FileTooLarge : EditorEffect()

  object SessionExpired : EditorEffect()

  object TooManyRequests : EditorEffect()

  object DownloadFailed : EditorEffect()

  object OpenError : EditorEffect()
}
