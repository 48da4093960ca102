/*
 * Marker interface with no members, the common supertype of EditorEvent and FileEvent.
 */
package net.meltator.app.model

interface Event
