/*
 * Marker interface with no members, implemented by the EditorEffect and FileEffect hierarchies.
 */
package net.meltator.app.model

interface Effect
