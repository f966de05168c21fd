/*
 * Wraps Kotlin's standard string functions by calling their facade classes, often with one
 * argument fixed: a '.' or '$' delimiter, a length of 23, padding to 9 with '0', the suffix
 * "Client" or a quote character. The indexOf helpers take a bitmask whose set bit replaces the
 * given start index with the default one. The functions share nothing and can be called in any
 * order.
 */
package kotlin.text

/**
 * Without a dot the whole string comes back, e.g. "a.b.c" gives "c" and "abc" gives "abc".
 */
fun substringAfterLastDot(fromUserSelectionSec: String) = StringsKt__StringsKt.substringAfterLast(fromUserSelectionSec, '.', )

/**
 * Example: "a.b.c" gives "a.b"; a string without a dot is returned whole.
 */
fun substringBeforeLastDot(fromUserSelectionSec: String) = StringsKt__StringsKt.substringBeforeLast(fromUserSelectionSec, ".", )

/**
 * Strings shorter than 23 chars come back unchanged.
 */
fun takeLeading(fromUserSelectionSec: String) = StringsKt___StringsKt.take(fromUserSelectionSec, 23)

/**
 * Uses the default "|" margin prefix and drops a blank first and last line.
 */
fun trimMarginOf(minimumIntegerDigits: String) = StringsKt__IndentKt.trimMargin(minimumIntegerDigits, )

fun containsChar(char: CharSequence, charz: Char) = StringsKt__StringsKt.contains(char, charz, )

fun containsString(char: CharSequence, text: String) = StringsKt__StringsKt.contains(char, text, )

fun endsWithChar(char: CharSequence, charz: Char) = StringsKt__StringsKt.endsWith(char, charz, )

fun endsWithString(item: String, item1: String) = StringsKt__StringsJVMKt.endsWith(item, item1, )

fun equalsIgnoreCase(item: String, fromUserSelectionSec: String) = StringsKt__StringsJVMKt.equals(item, fromUserSelectionSec, ignoreCase = true)

// Bit 1 of the mask selects the default start index
fun indexOfChar(char: CharSequence, charz: Char, startIndex: Int, mask: Int) = StringsKt__StringsKt.indexOf(char, charz, if ((mask and 2) != 0) 0 else startIndex, false)

// Bit 1 of the mask selects the default start index
fun indexOfString(char: CharSequence, text: String, startIndex: Int, mask: Int) = StringsKt__StringsKt.indexOf(char, text, if ((mask and 2) != 0) 0 else startIndex, false)

/**
 * Throws NoSuchElementException when the builder is empty.
 */
fun lastChar(sb: StringBuilder) = StringsKt___StringsKt.last(sb)

// Bit 1 of the mask selects the default start index, the last index
fun lastIndexOfChar(char: CharSequence, charz: Char, startIndex: Int, mask: Int) = StringsKt__StringsKt.lastIndexOf(char, charz, if ((mask and 2) != 0) char.lastIndex else startIndex, false)

fun lastIndexOfString(char: CharSequence, text: String) = StringsKt__StringsKt.lastIndexOf(char, text, )

/**
 * Example: "42" becomes "000000042"; strings of 9 or more chars are unchanged.
 */
fun padStartWithZeros(minimumIntegerDigits: String) = StringsKt__StringsKt.padStart(minimumIntegerDigits, 9, '0')

/**
 * Compares length chars of item starting at ch with fromUserSelectionSec starting at
 * minimumIntegerDigits, case-sensitively; a range past either end gives false.
 */
fun regionMatchesExact(item: String, ch: Int, fromUserSelectionSec: String, minimumIntegerDigits: Int, length: Int) = StringsKt__StringsJVMKt.regionMatches(item, ch, fromUserSelectionSec, minimumIntegerDigits, length)

fun removePrefixOf(minimumIntegerDigits: String, i: String) = StringsKt__StringsKt.removePrefix(minimumIntegerDigits, i)

/**
 * Example: "ApiClient" gives "Api"; strings without that suffix are unchanged.
 */
fun removeClientSuffix(minimumIntegerDigits: String) = StringsKt__StringsKt.removeSuffix(minimumIntegerDigits, "Client")

/**
 * Strips only when the string starts and ends with a quote and has at least two chars, so "\"x\""
 * becomes x while "\"x" stays as it is.
 */
fun removeQuotes(minimumIntegerDigits: String) = StringsKt__StringsKt.removeSurrounding(minimumIntegerDigits, "\"")

/**
 * A negative i throws IllegalArgumentException.
 */
fun repeatString(minimumIntegerDigits: String, i: Int) = StringsKt__StringsJVMKt.repeat(minimumIntegerDigits, i)

fun replaceChar(item: String, b: Char, ch: Char) = StringsKt__StringsJVMKt.replace(item, b, ch, )

/**
 * Replaces every occurrence, case-sensitively.
 */
fun replaceString(item: String, fromUserSelectionSec: String, toUserSelectionSec: String) = StringsKt__StringsJVMKt.replace(item, fromUserSelectionSec, toUserSelectionSec, )

/**
 * Splits at any of the given chars; empty pieces between adjacent delimiters are kept.
 */
fun splitByChars(char: CharSequence, delimiters: CharArray) = StringsKt__StringsKt.split(char, *delimiters, )

fun startsWithIgnoreCase(fromUserSelectionSec: String, prefix: String) = StringsKt__StringsJVMKt.startsWith(fromUserSelectionSec, prefix, ignoreCase = true)

/**
 * toUserSelectionSec is the index in fromUserSelectionSec where the prefix check begins.
 */
fun startsWithIgnoreCaseAt(fromUserSelectionSec: String, prefix: String, toUserSelectionSec: Int) = StringsKt__StringsJVMKt.startsWith(fromUserSelectionSec, prefix, toUserSelectionSec, ignoreCase = true)

fun startsWithString(fromUserSelectionSec: String, prefix: String) = StringsKt__StringsJVMKt.startsWith(fromUserSelectionSec, prefix)

fun startsWithStringAt(fromUserSelectionSec: String, prefix: String, toUserSelectionSec: Int) = StringsKt__StringsJVMKt.startsWith(fromUserSelectionSec, prefix, toUserSelectionSec)

/**
 * Example: "Outer$Inner" gives "Inner"; without a '$' the whole string is returned.
 */
fun substringAfterDollar(minimumIntegerDigits: String) = StringsKt__StringsKt.substringAfter(minimumIntegerDigits, '$', )

fun substringAfterString(minimumIntegerDigits: String, delimiter: String) = StringsKt__StringsKt.substringAfter(minimumIntegerDigits, delimiter)

/**
 * Unlike substringAfterLastDot, a string with no dot gives an empty result.
 */
fun substringAfterLastOrEmpty(minimumIntegerDigits: String) = StringsKt__StringsKt.substringAfterLast(minimumIntegerDigits, '.', "")
