// Stand-in for the media library's network-type listener (a library internal under a short
// name): records the network type it is told and passes it to its callback.
package H1

class r_2(private val callback: ((Int) -> Unit)? = null) {
    @Volatile
    var networkType = 0
        private set

    companion object {
        @JvmStatic
        fun a(type: Int, listener: r_2) {
            listener.networkType = type
            listener.callback?.invoke(type)
        }
    }
}
