/*
 * Holds two IntPair values and a PatternInfo, any of which may be null, and compares and hashes
 * them field by field.
 */
package util.collect;

import app.detect.IntPair;
import app.detect.PatternInfo;

final class MeasurePair {

    private final IntPair first;

    private final IntPair second;

    private final PatternInfo third;

    MeasurePair(IntPair first, IntPair second, PatternInfo third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    final PatternInfo getThird() {
        return third;
    }

    final IntPair getFirst() {
        return first;
    }

    final IntPair getSecond() {
        return second;
    }

    public final boolean isSecondNull() {
        return second == null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MeasurePair)) return false;
        MeasurePair other = (MeasurePair) obj;
        // Each field matches when both sides are null or when equals says so; a null on only one
        // side makes the pairs unequal.
        return ((this.first == null) ? (other.first == null) : this.first.equals(other.first)) &&
                ((this.second == null) ? (other.second == null) : this.second.equals(other.second)) &&
                ((this.third == null) ? (other.third == null) : this.third.equals(other.third));
    }

    @Override
    public final int hashCode() {
        int hashFirst = (this.first == null) ? 0 : this.first.hashCode();
        int hashSecond = (this.second == null) ? 0 : this.second.hashCode();
        int hashThird = (this.third == null) ? 0 : this.third.hashCode();
        // XOR of the three hashes, with 0 for null fields, so equal pairs hash alike and swapping
        // first and second gives the same hash.
        return hashFirst ^ hashSecond ^ hashThird;
    }

    @Override
    public final String toString() {
        // The third field prints as its getCode value or as null, for example "[ a , b : 7 ]".
        return "[ " + this.first + " , " + this.second + " : " + ((this.third == null) ? "null" : (this.third.getCode()+"")) + " ]";
    }
}
