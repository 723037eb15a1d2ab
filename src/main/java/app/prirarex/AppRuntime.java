/*
 * Holds process-wide statics: a context field assigned outside this class, and Kotlin Lazy holders
 * whose values come from SystemServiceProvider instances.
 */
package app.prirarex;

import android.content.Context;

import app.ralsavo.SystemServiceProvider;

public abstract class AppRuntime {
    public static Context sharedContext;

    // Lazily created values
    public static final kotlin.Lazy powerManager = kotlin.LazyKt.lazy(new SystemServiceProvider(7));
    public static final kotlin.Lazy connectivityManager = kotlin.LazyKt.lazy(new SystemServiceProvider(8));
    public static final kotlin.Lazy packageManager = kotlin.LazyKt.lazy(new SystemServiceProvider(9));

    static {
        kotlin.LazyKt.lazy(new SystemServiceProvider(10));
        kotlin.LazyKt.lazy(new SystemServiceProvider(11));
        kotlin.LazyKt.lazy(new SystemServiceProvider(12));
        kotlin.LazyKt.lazy(new SystemServiceProvider(13));
        kotlin.LazyKt.lazy(new SystemServiceProvider(14));
    }
}
