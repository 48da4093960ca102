/*
 * Empty final class with no fields or methods; it exists only as a type.
 */
package net.meltator.app.di;

public final class App_ComponentTreeDeps {
}
