// Stand-in for the paywall/billing plug-in's AdaptyPaywallNativeView (a billing service, not rebuilt): the factory
// SystemServiceProvider calls hands out a plain instance; nothing is bought or paid here.
package com.adapty.flutter

class AdaptyPaywallNativeView {
    companion object {
        @JvmStatic
        fun a(): AdaptyPaywallNativeView = AdaptyPaywallNativeView()
    }
}
