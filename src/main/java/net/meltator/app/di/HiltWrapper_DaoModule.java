/*
 * Module with no bindings of its own that pulls in DaoModule through includes; SingletonC installs
 * it, which places the DAO bindings in the root component.
 */
package net.meltator.app.di;

@dagger.Module(
    includes = {
        DaoModule.class
    }
)
public final class HiltWrapper_DaoModule {
}
