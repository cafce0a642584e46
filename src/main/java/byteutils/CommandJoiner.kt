/*
 * Concatenates byte arrays in argument order into one new array sized to their total; no arguments
 * give an empty array.
 */
package byteutils

/**
 * 指令字节数组拼接
 */
object CommandJoiner {

    /** 按顺序拼成一个新数组；传入的数组不被修改 */
    @JvmStatic
    fun join(vararg parts: ByteArray): ByteArray {
        val result = ByteArray(parts.sumOf { it.size })
        var offset = 0
        for (part in parts) {
            System.arraycopy(part, 0, result, offset, part.size)
            offset += part.size
        }
        return result
    }
}
