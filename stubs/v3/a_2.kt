// Stand-in for the work library's broadcast constraint tracker (a library internal under a short
// name): mode g is 0 battery charging, 1 battery not low, else storage not low; b sets the state.
package v3

class a_2(@JvmField val g: Int) {
    @Volatile
    var state: Boolean? = null
        private set

    fun b(value: Boolean) {
        state = value
    }
}
