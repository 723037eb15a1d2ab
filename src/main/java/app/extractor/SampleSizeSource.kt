package app.extractor

/**
 * The sizes of a track's samples: a fixed size, or one per sample read in turn.
 */
interface SampleSizeSource {
    fun sampleCount(): Int
    fun fixedSampleSize(): Int
    fun nextSampleSize(): Int
}
