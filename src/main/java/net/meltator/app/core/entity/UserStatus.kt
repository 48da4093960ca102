/*
 * Two-state account status, serialized inside User by constant name.
 */
package net.meltator.app.core.entity

enum class UserStatus {
    Active,
    Block,
}
