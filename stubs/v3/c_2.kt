// Stand-in for the work library's log tag of one constraint tracker (a library internal under a
// short name).
package v3

object c_2 {
    @JvmField
    val a = "WM-BatteryNotLowTracker"
}
