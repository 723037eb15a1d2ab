package app.media

/**
 * Reads big-endian values from a byte array at a moving position.
 */
class ByteReader(private val data: ByteArray) {
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    /** Reads four bytes as an unsigned int; a value above Int.MAX_VALUE is an error. */
    fun readUnsignedInt(): Int {
        var value = 0L
        repeat(4) { value = (value shl 8) or (data[position++].toLong() and 0xFF) }
        require(value <= Int.MAX_VALUE) { "Top bit not zero: $value" }
        return value.toInt()
    }
}
