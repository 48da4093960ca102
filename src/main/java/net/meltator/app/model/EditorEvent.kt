/*
 * Sealed set of editor Events in which parameterless cases are singleton objects, while
 * PromptChanged, Load and Open carry their text or id.
 */
package net.meltator.app.model

sealed class EditorEvent : Event {
  data class PromptChanged(val text: String) : EditorEvent()

  object Submit : EditorEvent()

  data class Load(val id: String) : EditorEvent()

  object Save : EditorEvent()

  object LoadPrompts : EditorEvent()

  data class Open(val fileId: String) : EditorEvent()

  object RetryDownload : EditorEvent()
}
