/*
 * Holds a shared application context field, and its static initialiser creates eight Lazy holders
 * from SystemServiceProvider instances; this runs when the class is first loaded, for example on
 * the first read of sharedAppContext.
 */
package app.prirarex;

import android.content.Context;

import app.ralsavo.SystemServiceProvider;

public abstract class ContextHolder {

    // Shared context
    public static Context sharedAppContext;

    static {
        kotlin.LazyKt.lazy(new SystemServiceProvider(15));
        kotlin.LazyKt.lazy(new SystemServiceProvider(16));
        kotlin.LazyKt.lazy(new SystemServiceProvider(17));
        kotlin.LazyKt.lazy(new SystemServiceProvider(18));
        kotlin.LazyKt.lazy(new SystemServiceProvider(19));
        kotlin.LazyKt.lazy(new SystemServiceProvider(20));
        kotlin.LazyKt.lazy(new SystemServiceProvider(21));
        kotlin.LazyKt.lazy(new SystemServiceProvider(22));
    }
}
