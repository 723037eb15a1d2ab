// Stand-in for the URL launcher plug-in's web view activity: a plain Activity.
package io.flutter.plugins.urllauncher

import android.app.Activity

class WebViewActivity : Activity()
