/*
 * Converts ints, longs and three-float vectors to and from byte arrays most significant byte
 * first, finds an element by identity in an array, and turns a SyncState into a rotation angle.
 * Each write function is the inverse of its read function, so writeVector3 followed by
 * copyFromFloatArray at the same offset gives back the same float bits. Callers must leave 4, 8 or
 * 12 bytes from the offset.
 */
@file:JvmName("CoroutineUtilsKt")
@file:JvmMultifileClass

package coroutines.util

import app.game.SyncState
import com.badlogic.gdx.math.Vector3

/**
 * The first byte is not masked because shifting left by 24 pushes its sign-extended bits out of
 * the int.
 */
fun readInt(offset: Int, d: ByteArray) = d[offset].toInt() shl 24 or
        (d[offset + 1].toInt() and 0xFF shl 16) or
        (d[offset + 2].toInt() and 0xFF shl 8) or
        (d[offset + 3].toInt() and 0xFF)

/**
 * Each byte is masked with 0xFF before shifting, since toLong sign-extends negative bytes and
 * would otherwise set high bits.
 */
fun readLong(offset: Int, d: ByteArray) = (d[offset].toLong() and 0xFF shl 56) or
        (d[offset + 1].toLong() and 0xFF shl 48) or
        (d[offset + 2].toLong() and 0xFF shl 40) or
        (d[offset + 3].toLong() and 0xFF shl 32) or
        (d[offset + 4].toLong() and 0xFF shl 24) or
        (d[offset + 5].toLong() and 0xFF shl 16) or
        (d[offset + 6].toLong() and 0xFF shl 8) or
        (d[offset + 7].toLong() and 0xFF)

fun copyFromFloatArray(offset: Int, vector: Vector3, d: ByteArray) {
    vector.x = Float.fromBits(readInt(offset, d))
    vector.y = Float.fromBits(readInt(offset + 4, d))
    vector.z = Float.fromBits(readInt(offset + 8, d))
}

/**
 * Side of the single active hand seat times 90; with no hands, a single bit set in stage is used.
 * Several bits give 0. If activeMask is 0b100 and sideOf(2) is 1, the result is 90f.
 */
fun SyncState.rotationDegrees(): Float {
    // This is 32 when activeMask is 0, but it is only used on the branch where activeMask is
    // nonzero.
    val mHandIndex = activeMask.countTrailingZeroBits()
    val hands = activeMask
    return (if (hands == 0) {
        if (stage != 0 && stage.countOneBits() == 1 && spec.getSeat(stage.countTrailingZeroBits()).isHuman()) spec.sideOf(stage.countTrailingZeroBits()) else 0
    } else {
        if (activeMask.countOneBits() == 1 && spec.getSeat(mHandIndex).isHuman()) {
            spec.sideOf(mHandIndex)
        } else 0
    }) * 90f
}

/**
 * This compares by reference, so an equal but distinct object is not found; it returns the first
 * match.
 */
fun indexOf(element: Any?, array: Array<out Any?>): Int {
    for (index in array.indices) {
        if (array[index] === element) {
            return index
        }
    }
    return -1
}

/**
 * The value 0x01020304 is written as the bytes 1, 2, 3, 4.
 */
fun writeInt(d: ByteArray, value: Int, offset: Int) {
    d[offset] = (value ushr 24).toByte()
    d[offset + 1] = (value ushr 16).toByte()
    d[offset + 2] = (value ushr 8).toByte()
    d[offset + 3] = value.toByte()
}

fun writeLong(d: ByteArray, value: Long, offset: Int) {
    d[offset] = (value ushr 56).toByte()
    d[offset + 1] = (value ushr 48).toByte()
    d[offset + 2] = (value ushr 40).toByte()
    d[offset + 3] = (value ushr 32).toByte()
    d[offset + 4] = (value ushr 24).toByte()
    d[offset + 5] = (value ushr 16).toByte()
    d[offset + 6] = (value ushr 8).toByte()
    d[offset + 7] = value.toByte()
}

/**
 * toBits turns every NaN into one canonical pattern, so a NaN payload does not survive the round
 * trip.
 */
fun writeVector3(offset: Int, position: Vector3, d: ByteArray) {
    writeInt(d, position.x.toBits(), offset)
    writeInt(d, position.y.toBits(), offset + 4)
    writeInt(d, position.z.toBits(), offset + 8)
}
