// Stand-in for the media library's telephony callback (a library internal under a short name):
// a 5G display override turns the LTE type 5 into 10.
package H1

import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo

class q_2(private val listener: r_2) : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
        val override = displayInfo.overrideNetworkType
        val nr = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
            override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
        r_2.a(if (nr) 10 else 5, listener)
    }
}
