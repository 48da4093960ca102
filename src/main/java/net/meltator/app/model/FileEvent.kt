/*
 * Sealed file Event set with two parameterless singleton cases, Load and Cleanup.
 */
package net.meltator.app.model

sealed class FileEvent : Event {
  object Load : FileEvent()

  object Cleanup : FileEvent()
}
