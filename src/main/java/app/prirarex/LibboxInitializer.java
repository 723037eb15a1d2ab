package app.prirarex;

import N6.D_2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;

import kotlin.jvm.functions.Function2;

import o3.x_2;

/**
 * Coroutine body that creates the app's storage directories and then sets up libbox. The value
 * passed to create is ignored.
 */
public final class LibboxInitializer extends v6.i_2 implements Function2 {
    public LibboxInitializer(int arity, t6.c_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final t6.c_2 create(Object value, t6.c_2 continuation) {
        return new LibboxInitializer(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LibboxInitializer) create((D_2) scope, (t6.c_2) continuation)).invokeSuspend(o6.o.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        u6.a_2 coroutineSuspended = u6.a_2.COROUTINE_SUSPENDED;
        x_2.S(result);
        // Reading the field runs AppRuntime's static initialisation
        Context context = AppRuntime.sharedContext;
        Context appContext = t6.f_2.d();
        File filesDir = appContext.getFilesDir();
        filesDir.mkdirs();
        // getExternalFilesDir can return null. In that case libbox setup and stderr redirection
        // are both skipped, and the coroutine still completes normally.
        File externalFilesDir = appContext.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
            File cacheDir = appContext.getCacheDir();
            cacheDir.mkdirs();
            // Example: API 25 gives true, API 26 and 27 give false, and API 28 or later gives
            // true.
            int sdkInt = Build.VERSION.SDK_INT;
            // Determine if Android stack fix is needed based on API level range
            boolean fixAndroidStack = !(sdkInt > 25 && sdkInt < 28) ? true : false;
            SetupOptions setupOptions = new SetupOptions();
            setupOptions.setBasePath(filesDir.getPath());
            setupOptions.setWorkingPath(externalFilesDir.getPath());
            setupOptions.setTempPath(cacheDir.getPath());
            setupOptions.setFixAndroidStack(fixAndroidStack);
            Log.d("Application", "Initializing libbox with fixAndroidStack=" + fixAndroidStack);
            Libbox.setup(setupOptions);
            // Native stderr is written to stderr.log inside the same directory given as the
            // working path.
            Libbox.redirectStderr(new File(externalFilesDir, "stderr.log").getPath());
        }
        return o6.o.a;
    }
}
