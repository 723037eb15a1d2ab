// Stand-in for the media library's platform-level constant (a library internal under a short
// name): the SDK level the code runs on.
package H1

import android.os.Build

object B_2 {
    @JvmField
    val a = Build.VERSION.SDK_INT
}
