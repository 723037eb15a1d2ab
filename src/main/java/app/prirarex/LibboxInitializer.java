/*
 * Prepares the files, external files and cache directories from the plugin's context, and then
 * configures libbox with them as base, working and temp paths. A stack flag derived from the SDK
 * level is passed along, and native stderr is afterwards redirected into a log file in the working
 * directory. If external storage is missing, the coroutine does nothing beyond creating the files
 * directory and returns Unit.
 */
package app.prirarex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class LibboxInitializer extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public LibboxInitializer(int arity, kotlin.coroutines.Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Each launch gets a fresh instance of arity 2, and the incoming value is not used.
        return new LibboxInitializer(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Creates the instance through create and runs its body immediately, starting from Unit.
        return ((LibboxInitializer) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here, before any setup begins.
        ResultKt.throwOnFailure(result);
        // Reading the field runs AppRuntime's static initialisation
        Context context = AppRuntime.sharedContext;
        Context appContext = app.plugin.PluginContext.get();
        File filesDir = appContext.getFilesDir();
        // mkdirs is harmless when the directory already exists, since its return value is
        // discarded.
        filesDir.mkdirs();
        File externalFilesDir = appContext.getExternalFilesDir(null);
        // A null result means external storage is unavailable, and the whole libbox setup is
        // skipped.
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
            Log.d("Application", "Initializing libbox with fixAndroidStack=" + fixAndroidStack);
            Libbox.setup(setupOptions);
            // The redirect is made after setup succeeds, writing to stderr.log inside the
            // directory given as the working path.
            Libbox.redirectStderr(new File(externalFilesDir, "stderr.log").getPath());
        }
        return kotlin.Unit.INSTANCE;
    }
}
