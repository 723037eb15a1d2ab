package app.format

/**
 * The format of a media track, as far as sample sizes need it.
 */
class TrackFormat(val mimeType: String?, val encoding: Int, val channelCount: Int)
