/*
 * Thin wrappers around standard array functions (copyInto for each array type, drop, fill and
 * joinTo) that pass their arguments straight through and keep no state.
 */
package collections

/**
 * The second argument is the destination offset and the last two are the start and exclusive end
 * in this array.
 */
fun IntArray.copyIntArray(arrayOfBytes: IntArray, arrayOfInt: Int, pos: Int, count1: Int) = this.copyInto(arrayOfBytes, arrayOfInt, pos, count1)

fun LongArray.copyLongArray(arrayOfLong: LongArray, arrayOfInt: Int, pos: Int, count1: Int) = this.copyInto(arrayOfLong, arrayOfInt, pos, count1)

/**
 * Arguments reach copyInto by position, so srcOffset is the destination array, dstOffset the
 * destination offset, count the start and arrayIndex the exclusive end in this array.
 */
fun Array<Any?>.copyObjectArray(srcOffset: Array<Any?>, dstOffset: Int, count: Int, arrayIndex: Int) = this.copyInto(srcOffset, dstOffset, count, arrayIndex)

fun ShortArray.copyShortArray(arrayOfShort: ShortArray, arrayOfInt: Int, pos: Int, count1: Int) = this.copyInto(arrayOfShort, arrayOfInt, pos, count1)

/**
 * The copy lands at index 0 of arrayOfByte, and count1 is an exclusive end, so pos 2 and count1 5
 * copy three bytes.
 */
fun ByteArray.copyByteArray(arrayOfByte: ByteArray, pos: Int, count1: Int) = this.copyInto(arrayOfByte, startIndex = pos, endIndex = count1)

fun dropFirstTwo(array: Array<Any?>) = array.drop(2)

fun fillIntArray(fromUserSelectionSec: IntArray) = fromUserSelectionSec.fill(0)

fun fillObjectArray(toUserSelectionSec: Array<Any?>) = toUserSelectionSec.fill(null)

/**
 * Example: elements 1 and 2 with toString as transform give "<1, 2>", because joinTo keeps its
 * default ", " separator.
 */
fun Array<Any?>.joinToAngled(size: StringBuilder, x: Function1<Any?, CharSequence>) = this.joinTo(size, prefix = "<", postfix = ">", transform = x)
