package app.prirarex;

import android.content.Context;

import app.ralsavo.SystemServiceProvider;

/**
 * Loading this class, for example by reading sharedAppContext, makes the eight calls below with
 * arguments 15 to 22. None of their results are kept.
 */
public abstract class ContextHolder {

    // Shared context
    public static Context sharedAppContext;

    static {
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(15));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(16));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(17));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(18));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(19));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(20));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(21));
        android.support.v4.media.session.b_2.E(new SystemServiceProvider(22));
    }
}
