/*
 * Creates the app's files, external files and cache directories, then configures the libbox native
 * library with those three paths. It derives a stack flag from the SDK level, calls Libbox.setup,
 * and then sends native stderr into a log file under the external directory. When external storage
 * is unavailable, setup is skipped and the coroutine still completes with Unit.
 */
package app.prirarex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.provider.AppContextProvider;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class ApplicationLibboxSetup extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public ApplicationLibboxSetup(int arity, kotlin.coroutines.Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // The incoming value is ignored, and each call returns a fresh instance of arity 2, so
        // every launch gets its own state machine.
        return new ApplicationLibboxSetup(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a new instance through create and runs its body at once, with Unit as the initial
        // result.
        return ((ApplicationLibboxSetup) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any directory is touched.
        ResultKt.throwOnFailure(result);
        // Reading the field runs ContextHolder's static initialisation
        Context context = ContextHolder.sharedAppContext;
        Context appContext = AppContextProvider.get();
        File filesDir = appContext.getFilesDir();
        // The boolean from mkdirs is ignored, so a directory that already exists is not treated as
        // an error.
        filesDir.mkdirs();
        File externalFilesDir = appContext.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available; in that case
        // libbox gets no setup and no stderr redirect.
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
            File cacheDir = appContext.getCacheDir();
            cacheDir.mkdirs();
            int sdkInt = Build.VERSION.SDK_INT;
            // Determine if Android stack fix is needed based on API level range
            boolean fixAndroidStack = !(sdkInt > Build.VERSION_CODES.N_MR1 && sdkInt < Build.VERSION_CODES.P);
            SetupOptions setupOptions = new SetupOptions();
            setupOptions.setBasePath(filesDir.getPath());
            setupOptions.setWorkingPath(externalFilesDir.getPath());
            setupOptions.setTempPath(cacheDir.getPath());
            setupOptions.setFixAndroidStack(fixAndroidStack);
            Log.d("ApplicationHelper", "Initializing libbox with fixAndroidStack=" + fixAndroidStack);
            Libbox.setup(setupOptions);
            // Runs only after setup has returned, and places stderr.log in the same directory that
            // was passed as the working path.
            Libbox.redirectStderr(new File(externalFilesDir, "stderr.log").getPath());
        }
        return kotlin.Unit.INSTANCE;
    }
}
