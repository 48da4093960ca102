/*
 * Enum with exactly two constants, Ready and Login.
 */
package net.meltator.app.model

enum class Setup {
    Ready, Login
}
