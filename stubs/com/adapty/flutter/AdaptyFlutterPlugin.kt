// Stand-in for the paywall/billing plug-in's AdaptyFlutterPlugin (a billing service, not rebuilt): the factory
// SystemServiceProvider calls hands out a plain instance; nothing is bought or paid here.
package com.adapty.flutter

class AdaptyFlutterPlugin {
    companion object {
        @JvmStatic
        fun c(): AdaptyFlutterPlugin = AdaptyFlutterPlugin()
    }
}
