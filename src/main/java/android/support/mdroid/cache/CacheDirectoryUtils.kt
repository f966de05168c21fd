/*
 * Gathers small independent helpers that join strings, ints, a token's text or a Fragment through
 * StringBuffer or StringBuilder, plus a few that fill maps, restore a Canvas, log a warning or
 * start a task. The methods share no state and need no call order, and each works only on its
 * arguments. The new... helpers return the buffer or builder itself so callers can keep appending,
 * while the concat... and most append... helpers return the finished String.
 */
package android.support.mdroid.cache

import android.graphics.Canvas
import android.util.Log
import androidx.fragment.app.Fragment
import antlr.ANTLRHashString
import antlr.Token
import com.google.android.play.core.internal.zzag
import com.google.android.play.core.tasks.zzi
import java.util.HashMap
import java.util.Hashtable
import kotlin.jvm.internal.InlineMarker

object CacheDirectoryUtils {
        /**
         * Appends the four strings in argument order, so the buffer gains stack, type, text and
         * then tp; the caller keeps the buffer and nothing is returned.
         */
        fun appendAll(buf: StringBuffer, stack: String, type: String, text: String, tp: String) { buf.append(stack); buf.append(type); buf.append(text); buf.append(tp) }
        /**
         * The int is written as decimal text, e.g. concatWithInt("n=", 5, ";") gives "n=5;".
         */
        fun concatWithInt(head: String, value: Int, tail: String) = StringBuffer(head).append(value).append(tail).toString()
        fun concatThree(head: String, middle: String, tail: String) = StringBuffer(head).append(middle).append(tail).toString()
        fun doNothing() { }
        /**
         * Calls zzd on the executor with args spread as varargs, drops what it returns and hands
         * back a fresh zzi built with no arguments.
         */
        fun newTaskFrom(executor: zzag, method: String, args: Array<Any?>) = executor.zzd(method, *args).let { zzi() }
        /**
         * Changes the caller's buffer by adding the token's text, then returns the whole buffer
         * contents, not just the token text.
         */
        fun appendTokenText(token: Token, lBrack: StringBuffer) = lBrack.append(token.text).toString()
        fun concatInt(head: String, value: Int) = StringBuilder(head).append(value).toString()
        fun concatIntAndString(head: String, value: Int, tail: String) = StringBuilder(head).append(value).append(tail).toString()
        fun concatIntStringInt(head: String, first: Int, middle: String, last: Int) = StringBuilder(head).append(first).append(middle).append(last).toString()
        /**
         * The Fragment goes in through its toString().
         */
        fun concatFragment(head: String, value: Fragment, tail: String) = StringBuilder(head).append(value).append(tail).toString()
        fun concatStrings(first: String, second: String) = StringBuffer().append(first).append(second).toString()
        fun concatThreeBuilder(head: String, middle: String, tail: String) = StringBuilder(head).append(middle).append(tail).toString()
        /**
         * The same buffer is changed and then read, so buf still holds the added text after the
         * call.
         */
        fun appendIntAndString(buf: StringBuffer, value: Int, suffix: String): String { buf.append(value); buf.append(suffix); return buf.toString() }
        fun appendTwoBuffer(buf: StringBuffer, prefix: String, suffix: String): String { buf.append(prefix); buf.append(suffix); return buf.toString() }
        fun appendTwoBuilder(buf: StringBuilder, prefix: String, suffix: String): String { buf.append(prefix); buf.append(suffix); return buf.toString() }
        fun appendThreeBuilder(buf: StringBuilder, prefix: String, middle: String, suffix: String): String { buf.append(prefix); buf.append(middle); buf.append(suffix); return buf.toString() }
        fun newBufferWith(value: String) = StringBuffer().append(value)
        fun newBufferWithTwo(first: String, second: String) = StringBuffer().append(first).append(second)
        fun newBufferWithThree(head: String, middle: String, tail: String) = StringBuffer(head).append(middle).append(tail)
        fun newBuilderWith(value: String) = StringBuilder().append(value)
        fun newBuilderWithIntString(head: String, value: Int, suffix: String) = StringBuilder(head).append(value).append(suffix)
        /**
         * Example: newBuilderWithMixed("a", 1, "b", 2, "c") holds "a1b2c".
         */
        fun newBuilderWithMixed(head: String, value: Int, suffix: String, last: Int, tail: String) = StringBuilder(head).append(value).append(suffix).append(last).append(tail)
        fun newBuilderTwo(first: String, second: String) = StringBuilder().append(first).append(second)
        fun newBuilderThree(head: String, middle: String, tail: String) = StringBuilder(head).append(middle).append(tail)
        fun emptyAction() { }
        // Restores the canvas inside the finally markers of an inlined call
        fun restoreCanvas(cnt1: Int, canvas: Canvas, saveCount: Int, cnt2: Int) { InlineMarker.finallyStart(cnt1); canvas.restoreToCount(saveCount); InlineMarker.finallyEnd(cnt2) }
        /**
         * Writes four entries: key1 gets returnType, key3 gets key2, key5 gets key4 and key7 gets
         * key6; keys already present are overwritten, and if two keys are equal the later put
         * wins.
         */
        fun putAllEntries(returnType: Int, map: HashMap<String, Int>, key1: String, key2: Int, key3: String, key4: Int, key5: String, key6: Int, key7: String) { map[key1] = returnType; map[key3] = key2; map[key5] = key4; map[key7] = key6 }
        /**
         * Replaces any earlier value stored under num.
         */
        fun putHashInt(i: Int, hashTable: Hashtable<ANTLRHashString, Int>, num: ANTLRHashString) { hashTable[num] = i }
        /**
         * Returns normally only for null; any non-null object makes it throw ClassCastException.
         */
        fun checkIsNull(obj: Any?) { if (obj != null) throw ClassCastException() }
        /**
         * The number follows msg with no separator, so msg "count=" and num 3 log "count=3" under
         * tag.
         */
        fun logWarning(msg: String, num: Int, tag: String) { Log.w(tag, StringBuilder(msg).append(num).toString()) }
}
