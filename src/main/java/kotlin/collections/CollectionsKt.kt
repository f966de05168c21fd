/*
 * Forwards to Kotlin's standard collection functions by calling their facade classes directly,
 * fixing some arguments: a default size of 10, dropping exactly one last element, and a
 * joinToString whose defaults are chosen by a bitmask. No function here keeps state.
 */
package kotlin.collections

import java.io.IOException
import java.util.EnumSet
import kotlin.sequences.Sequence
import okio.ByteString

fun addAllIterable(fromUserSelectionSec: MutableCollection<Any?>, toUserSelectionSec: Iterable<Any?>) = CollectionsKt__MutableCollectionsKt.addAll(fromUserSelectionSec, toUserSelectionSec)

fun addAllSequence(itemsList: MutableCollection<Any?>, some: Sequence<Any?>) = CollectionsKt__MutableCollectionsKt.addAll(itemsList, some)

fun MutableList<Any?>.addAllArray(elements: Array<Any?>) = CollectionsKt__MutableCollectionsKt.addAll(this, elements)

/**
 * The list must be sorted ascending by ByteString order; a missing item gives -(insertion point +
 * 1).
 */
fun binarySearchBytes(list: List<ByteString>, byteString: ByteString) = CollectionsKt__CollectionsKt.binarySearch(list, byteString)

/**
 * Returns the real size when the Iterable is a Collection, otherwise 10.
 */
fun defaultCollectionSize(maxCollectionGridSize: Iterable<Any?>) = CollectionsKt__IterablesKt.collectionSizeOrDefault(maxCollectionGridSize, 10)

/**
 * Returns a new list; a negative count makes drop throw IllegalArgumentException.
 */
fun dropList(fromUserSelectionSec: List<Any?>, toUserSelectionSec: Int) = CollectionsKt___CollectionsKt.drop(fromUserSelectionSec, toUserSelectionSec)

/**
 * Returns a new list without the final element; an empty list gives an empty list.
 */
fun dropLastOne(fromUserSelectionSec: List<Any?>) = CollectionsKt___CollectionsKt.dropLast(fromUserSelectionSec, 1)

/**
 * Uses no prefix or postfix, appends into buffer and returns that same buffer.
 */
fun joinToBuilder(list: List<Any?>, buffer: StringBuilder, separator: String) = CollectionsKt___CollectionsKt.joinTo(list, buffer, separator, )

// Each set bit of the mask makes the matching argument take its default value
fun joinToStringWith(collection: Collection<Any?>, separator: String?, prefix: String?, postfix: String?, transform: Function1<Any?, CharSequence>?, mask: Int) = CollectionsKt___CollectionsKt.joinToString(
    collection,
    separator = if ((mask and 1) != 0) ", " else separator!!,
    prefix = if ((mask and 2) != 0) "" else prefix!!,
    postfix = if ((mask and 4) != 0) "" else postfix!!,
    limit = if ((mask and 8) != 0) -1 else 0,
    transform = if ((mask and 32) != 0) null else transform
)

fun minimumOrNull(supplierMin: ArrayList<Any?>) = CollectionsKt___CollectionsKt.minOrNull_3(supplierMin)

/**
 * Returns a new list holding all of itemsList followed by all of someElementsCollection.
 */
fun plusCollection(itemsList: Collection<Any?>, someElementsCollection: List<Any?>) = CollectionsKt___CollectionsKt.plus(itemsList, someElementsCollection)

/**
 * Returns a new list with the exception added as its last element; list itself is unchanged.
 */
fun plusException(list: List<Any?>, exception: IOException) = CollectionsKt___CollectionsKt.plus(list, exception)

/**
 * Removes every element for which function returns false and returns true only if something was
 * removed.
 */
fun retainAllEnums(some: EnumSet<*>, function: Function1<Any?, Boolean>) = CollectionsKt__MutableCollectionsKt.retainAll(some, function)
