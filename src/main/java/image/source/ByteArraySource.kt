/*
 * Wraps a byte array as an ImageSource that returns the same array and the given suffix.
 */
package image.source

class ByteArraySource(
    val source: Any,
    private val suffix: String
): ImageSource {
    /**
     * Construction fails unless source is already a ByteArray.
     */
    private val bytes = source as? ByteArray?: throw IllegalArgumentException("source should be String" +
            " but it's ${source.javaClass.name}")
    override fun getSuffix(): String {
        return suffix
    }

    override suspend fun readBytes(): ByteArray {
        return bytes
    }
}
