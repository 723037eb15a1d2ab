package app.prirarex;

import android.content.Context;

import app.ralsavo.SystemServiceProvider;

/**
 * Loading this class builds the three lazy fields in order and then runs the static block.
 */
public abstract class AppRuntime {
    /**
     * Nothing here assigns this field, so it starts as null.
     */
    public static Context sharedContext;

    // Lazily created values
    public static final o6.l_2 lazyServiceA = android.support.v4.media.session.b_2.E(new SystemServiceProvider(7));
    public static final o6.l_2 lazyServiceB = android.support.v4.media.session.b_2.E(new SystemServiceProvider(8));
    public static final o6.l_2 lazyServiceC = android.support.v4.media.session.b_2.E(new SystemServiceProvider(9));

    static {
        // The results of these five calls are not stored.
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(10));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(11));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(12));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(13));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(14));
    }
}
