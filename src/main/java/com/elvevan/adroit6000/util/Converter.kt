/*
 * Converts a Float to four big-endian bytes and back.
 */
package com.elvevan.adroit6000.util

import java.nio.ByteBuffer

fun floatToByteArray(value: Float): ByteArray {
    return ByteBuffer.allocate(java.lang.Float.BYTES)
        .putFloat(value)
        .array()
}

fun byteArrayToFloat(value: ByteArray): Float {
    // Reads the first four bytes, and a shorter array throws BufferUnderflowException.
    val byteBuffer = ByteBuffer.wrap(value)
    return byteBuffer.float
}
