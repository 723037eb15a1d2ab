package app.extractor

import app.media.ByteReader

/**
 * An MP4 box without children; data reads the whole box, header included.
 */
class LeafBox(val type: Int, val data: ByteReader)
