// Stand-in for the paywall/billing plug-in's AdaptyOnboardingNativeView (a billing service, not rebuilt): the factory
// SystemServiceProvider calls hands out a plain instance; nothing is bought or paid here.
package com.adapty.flutter

class AdaptyOnboardingNativeView {
    companion object {
        @JvmStatic
        fun a(): AdaptyOnboardingNativeView = AdaptyOnboardingNativeView()
    }
}
