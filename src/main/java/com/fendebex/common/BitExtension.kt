/*
 * Bit helpers that treat an Int as a 32-bit set, plus IntArray wrappers that apply them to the
 * element at pos and store the result back.
 */
package com.fendebex.common

fun IntArray.setAll(value: Int) {
    for (i in this.indices) this[i] = value
}

fun IntArray.clear(pos: Int) {
    this[pos] = 0
}

fun IntArray.clear(pos: Int, num: Int) {
    this[pos] = this[pos].clearBit(num)
}

fun IntArray.clear(pos: Int, from: Int, to: Int) {
    this[pos] = this[pos].clearBit(from, to)
}

fun IntArray.flip(pos: Int, num: Int) {
    this[pos] = (1 shl num) xor this[pos]
}

fun IntArray.getBit(pos: Int, num: Int): Boolean {
    return this[pos].getBit(num)
}

fun IntArray.setBit(pos: Int, num: Int) {
    this[pos] = this[pos].setBit(num)
}

fun IntArray.cardinality(pos: Int): Int {
    return this[pos].cardinality()
}

fun Int.cardinality(): Int {
    return Integer.bitCount(this)
}

fun Int.nextSetBit(from: Int): Int {
    // Masks off bits below from; e.g. 0b1010.nextSetBit(2) keeps 0b1000 and returns 3, or -1 when
    // no bit remains.
    val i = this and (-1 shl from)
    return if (i != 0) Integer.numberOfTrailingZeros(i) else -1
}

fun Int.bitSet(): IntArray {
    // Only bits 0 to 30 are checked, so the sign bit 31 is never listed.
    return (0..30).filter { this.getBit(it) }.toIntArray()
}

fun Int.clearBit(num: Int): Int {
    return this and (1 shl num).inv()
}

fun Int.clearBit(from: Int, to: Int): Int {
    if (from == to) {
        return this
    }
    // Clears bits from inclusive to `to` exclusive; e.g. clearBit(1, 3) builds mask 0b0110, so
    // 0b1111 becomes 0b1001.
    return this and ((-1 shl from) and (-1 ushr (32 - to))).inv()
}

fun Int.getBit(num: Int): Boolean {
    return (this and (1 shl num)) != 0
}

fun Int.intersects(num: Int): Boolean {
    return (this and num) != 0
}

fun Int.setBit(num: Int): Int {
    return this or (1 shl num)
}
