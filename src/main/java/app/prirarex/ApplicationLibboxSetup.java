package app.prirarex;

import N6.D_2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import helper.AppContextProvider;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;

import kotlin.jvm.functions.Function2;

import o3.x_2;

/**
 * Coroutine body that creates the storage directories and sets up libbox. It uses
 * AppContextProvider for the context and logs under the "ApplicationHelper" tag. The value passed
 * to create is ignored.
 */
public final class ApplicationLibboxSetup extends v6.i_2 implements Function2 {
    public ApplicationLibboxSetup(int arity, t6.c_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final t6.c_2 create(Object value, t6.c_2 continuation) {
        return new ApplicationLibboxSetup(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ApplicationLibboxSetup) create((D_2) scope, (t6.c_2) continuation)).invokeSuspend(o6.o.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        u6.a_2 coroutineSuspended = u6.a_2.COROUTINE_SUSPENDED;
        x_2.S(result);
        // Reading the field runs ContextHolder's static initialisation
        Context context = ContextHolder.sharedAppContext;
        Context appContext = AppContextProvider.getContext();
        File filesDir = appContext.getFilesDir();
        filesDir.mkdirs();
        // getExternalFilesDir can return null. In that case setup and stderr redirection are
        // skipped, and the coroutine still returns normally.
        File externalFilesDir = appContext.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
            File cacheDir = appContext.getCacheDir();
            cacheDir.mkdirs();
            // Example: API 25 gives true, API 26 and 27 give false, and API 28 or later gives
            // true.
            int sdkInt = Build.VERSION.SDK_INT;
            // Determine if Android stack fix is needed based on API level range
            boolean fixAndroidStack = !(sdkInt > 25 && sdkInt < 28);
            SetupOptions setupOptions = new SetupOptions();
            setupOptions.setBasePath(filesDir.getPath());
            setupOptions.setWorkingPath(externalFilesDir.getPath());
            setupOptions.setTempPath(cacheDir.getPath());
            setupOptions.setFixAndroidStack(fixAndroidStack);
            Log.d("ApplicationHelper", "Initializing libbox with fixAndroidStack=" + fixAndroidStack);
            Libbox.setup(setupOptions);
            // Native stderr goes to stderr.log in the working-path directory.
            Libbox.redirectStderr(new File(externalFilesDir, "stderr.log").getPath());
        }
        return o6.o.a;
    }
}
