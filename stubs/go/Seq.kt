// Stand-in for gomobile's go.Seq (the VPN core is native and no registry serves it): the table of
// objects the Go side hands to Java, each under a reference number until destroyRef frees it.
package go

object Seq {
    private val refs = HashMap<Int, Any>()
    private var next = 1

    @JvmStatic
    @Synchronized
    fun register(obj: Any): Int = next++.also { refs[it] = obj }

    @JvmStatic
    @Synchronized
    fun destroyRef(refnum: Int) {
        refs.remove(refnum)
    }

    @JvmStatic
    @Synchronized
    fun isLive(refnum: Int): Boolean = refs.containsKey(refnum)
}
