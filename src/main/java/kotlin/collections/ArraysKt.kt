package kotlin.collections

fun IntArray.copyIntArray(arrayOfBytes: IntArray, arrayOfInt: Int, pos: Int, count1: Int) = ArraysKt___ArraysJvmKt.copyInto(this, arrayOfBytes, arrayOfInt, pos, count1)

fun LongArray.copyLongArray(arrayOfLong: LongArray, arrayOfInt: Int, pos: Int, count1: Int) = ArraysKt___ArraysJvmKt.copyInto(this, arrayOfLong, arrayOfInt, pos, count1)

fun Array<Any?>.copyObjectArray(srcOffset: Array<Any?>, dstOffset: Int, count: Int, arrayIndex: Int) = ArraysKt___ArraysJvmKt.copyInto(this, srcOffset, dstOffset, count, arrayIndex)

fun ShortArray.copyShortArray(arrayOfShort: ShortArray, arrayOfInt: Int, pos: Int, count1: Int) = ArraysKt___ArraysJvmKt.copyInto(this, arrayOfShort, arrayOfInt, pos, count1)

/**
 * Copies source indices from pos up to count1, end exclusive, to the start of arrayOfByte.
 */
fun ByteArray.copyByteArray(arrayOfByte: ByteArray, pos: Int, count1: Int) = ArraysKt___ArraysJvmKt.copyInto(this, arrayOfByte, startIndex = pos, endIndex = count1)

/**
 * Returns a new list without the first two elements; an array shorter than two gives an empty
 * list.
 */
fun dropFirstTwo(array: Array<Any?>) = ArraysKt___ArraysKt.drop(array, 2)

fun fillIntArray(fromUserSelectionSec: IntArray) = ArraysKt___ArraysJvmKt.fill(fromUserSelectionSec, 0)

/**
 * Sets every slot to null in place, so the array no longer holds its former elements.
 */
fun fillObjectArray(toUserSelectionSec: Array<Any?>) = ArraysKt___ArraysJvmKt.fill(toUserSelectionSec, null)

/**
 * Example: ["a", "b"] with an identity transform appends "<a, b>" to size.
 */
fun Array<Any?>.joinToAngled(size: StringBuilder, x: Function1<Any?, CharSequence>) = ArraysKt___ArraysKt.joinTo(this, size, prefix = "<", postfix = ">", transform = x)
