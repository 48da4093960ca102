/*
 * Marker interface with no members, implemented by ProfileState and SampleState.
 */
package net.meltator.app.model

interface State
