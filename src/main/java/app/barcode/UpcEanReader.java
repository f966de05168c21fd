/*
 * Shared row decoding for UPC and EAN symbols. decodeRow finds a start guard with a quiet zone
 * before it and passes it to decodeBody. decodeBody calls the subclass's decodeMiddle to append
 * digits, then finds the end guard through findEndGuard. It then checks the quiet zone after the
 * guard, the text length and checkChecksum, and builds the result with the two guard centres as
 * points. An optional extension after the end guard and, for EAN-13 and UPC-A, a country guess are
 * added as metadata.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;

import bits.BitRow;
import result.PatternPoint;
import result.Result2;
import result.ResultPointCallback;

import java.util.Arrays;
import java.util.Map;

public abstract class UpcEanReader extends PatternDetectorBase {
    private final CountryCodeLookup countryLookup = new CountryCodeLookup(0);
    private final UpcEanExtensionReader extensionReader;
    /**
     * Reused for every decoded row: decodeBody clears it, and the text is copied out with toString
     * before the result is built.
     */
    private final StringBuilder decodeRowStringBuffer;
    static final int[] START_END_PATTERN = { 1, 1, 1 };
    static final int[] MIDDLE_PATTERN = { 1, 1, 1, 1, 1 };
    /**
     * Bar and space widths of the ten digits; each row sums to seven modules.
     */
    static final int[][] L_PATTERNS = new int[][] { { 3, 2, 1, 1 }, { 2, 2, 2, 1 },
            { 2, 1, 2, 2 }, { 1, 4, 1, 1 }, { 1, 1, 3, 2 }, { 1, 2, 3, 1 },
            { 1, 1, 1, 4 }, { 1, 3, 1, 2 }, { 1, 2, 1, 3 }, { 3, 1, 1, 2 } };
    /**
     * Indexes 0 to 9 hold L_PATTERNS and 10 to 19 their reversals, filled by the static block; the
     * digit is index % 10.
     */
    static final int[][] L_AND_R_PATTERNS;

    protected UpcEanReader() {
        this.extensionReader = new UpcEanExtensionReader();
        this.decodeRowStringBuffer = new StringBuilder(20);
    }

    /**
     * Scores the run widths at rowOffset against every pattern and returns the index with the
     * lowest variance, which must be below 122; on a tie the earlier index is kept. Callers then
     * advance their offset by the sum of counters.
     */
    static int decodeDigit(final BitRow row, final int[] counters, final int rowOffset, final int[][] patterns) throws NotFoundException {
        recordPattern(rowOffset, row, counters);
        int bestMatch = -1;
        int max = 122;
        for(int i = 0, e = patterns.length; i < e; i++) {
            final int[] pattern = patterns[i];
            final int variance = patternMatchVariance(179, counters, pattern);
            if(variance < max) {
                max = variance;
                bestMatch = i;
            }
        }
        if(bestMatch >= 0) {
            return bestMatch;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    static int[] findGuardPattern(final BitRow row, final int rowOffset, final boolean whiteFirst, final int[] pattern) throws NotFoundException {
        return findGuardPatternCore(row, rowOffset, whiteFirst, pattern, new int[pattern.length]);
    }

    /**
     * Slides a window of pattern.length runs along the row. At each colour change it either moves
     * to the next counter or, when the window is full and does not match, drops the first bar and
     * space and moves patternStart past them. Dropping them in pairs keeps the window starting on
     * the same colour. Returns {start, first pixel after the pattern}; reaching the row end throws
     * NotFoundException. counters must arrive zeroed.
     */
    private static int[] findGuardPatternCore(final BitRow row, int rowOffset, boolean whiteFirst, final int[] pattern, final int[] counters) throws NotFoundException {
        final int patternLength = pattern.length;
        final int width = row.getSize();
        if(whiteFirst) {
            rowOffset = row.getNextUnset(rowOffset);
        }
        else {
            rowOffset = row.getNextSet(rowOffset);
        }
        int counterPosition = 0;
        int patternStart = rowOffset;
        for(int x = rowOffset; x < width; ++x) {
            // whiteFirst is flipped at every colour change, so here it names the colour of the
            // current run; the XOR is true while the pixel still has that colour.
            if(row.get(x) ^ whiteFirst) {
                counters[counterPosition]++;
            }
            else {
                if(counterPosition == patternLength - 1) {
                    final int variance = patternMatchVariance(179, counters, pattern);
                    if(variance < 122) {
                        return new int[] { patternStart, x };
                    }
                    // Example with START_END_PATTERN: runs 2,5,2 fail, so patternStart moves by 7,
                    // counters shift to 2,0,0, counterPosition drops to 1, and the new run starts
                    // there at 1.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    --counterPosition;
                }
                else {
                    ++counterPosition;
                }
                counters[counterPosition] = 1;
                whiteFirst = !whiteFirst;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Repeats the 1-1-1 guard search, each time from the end of the last candidate, until
     * row.isRange holds for a stretch as wide as the guard just before it. Example: a guard at
     * 40..43 needs isRange(37, 40). A guard whose quietStart is below 0 is skipped. It never
     * returns null, because the search throws once the row runs out.
     */
    static int[] findStartGuard(final BitRow row) throws NotFoundException {
        boolean more = true;
        int[] startRange = null;
        int nextStart = 0;
        final int[] counters = new int[3];
        while(more) {
            Arrays.fill(counters, 0, 3, 0);
            startRange = findGuardPatternCore(row, nextStart, false, UpcEanReader.START_END_PATTERN, counters);
            final int start = startRange[0];
            nextStart = startRange[1];
            final int quietStart = start - (nextStart - start);
            if(quietStart >= 0) {
                more = !row.isRange(quietStart, start);
            }
        }
        return startRange;
    }

    @Override
    public Result2 decodeRow(final int rowNumber, final BitRow row, final Map hints) throws ChecksumException, FormatException, NotFoundException {
        return this.decodeBody(rowNumber, row, findStartGuard(row), hints);
    }

    /**
     * Subclasses append the decoded digits to result and return the row offset where the end guard
     * search begins.
     */
    protected abstract int decodeMiddle(final BitRow row, final int[] startRange, final StringBuilder result) throws NotFoundException;

    /**
     * Weights digits 3 and 1 alternately from the right, with the last digit weighted 1, and
     * passes when the total is a multiple of ten. Example: "012345000065" gives 3×12 + 14 = 50.
     * Empty input returns false; any non-digit throws FormatException.
     */
    boolean checkChecksum(final String s) throws FormatException {
        final int length = s.length();
        boolean result = false;
        if(length != 0) {
            int sum = 0;
            for(int i = length - 2; i >= 0; i -= 2) {
                int digit = s.charAt(i) - '0';
                if(digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            sum *= 3;
            for(int j = length - 1; j >= 0; j -= 2) {
                final int digit = s.charAt(j) - '0';
                if(digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            if(sum % 10 == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Default end guard: 1-1-1 starting on a bar; UpcEReader overrides it.
     */
    int[] findEndGuard(final int rowOffset, final BitRow row) throws NotFoundException {
        return findGuardPatternCore(row, rowOffset, false, UpcEanReader.START_END_PATTERN, new int[3]);
    }

    /**
     * Steps run in order: digits, then the end guard from the returned offset, then the trailing
     * quiet zone, the length and the checksum. A failure at any step throws before a result is
     * built. hints may be null; a NEED_RESULT_POINT_CALLBACK entry receives the start guard
     * centre, the end of the digits and the end guard centre.
     */
    public Result2 decodeBody(final int rowNumber, final BitRow row, final int[] startGuardRange, final Map hints) throws ChecksumException, FormatException, NotFoundException {
        final ResultPointCallback resultPointCallback = (hints == null) ? null : ((ResultPointCallback)hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK));
        if(resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new PatternPoint((startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
        }
        final StringBuilder result = this.decodeRowStringBuffer;
        result.setLength(0);
        final int endStart = this.decodeMiddle(row, startGuardRange, result);
        if(resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new PatternPoint(endStart, rowNumber));
        }
        final int[] endRange = this.findEndGuard(endStart, row);
        if(resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new PatternPoint((endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }
        final int end = endRange[1];
        // The quiet zone after the guard is as wide as the guard. Example: endRange {90, 93} gives
        // quietEnd 96, so the row must be wider than 96 pixels and isRange(93, 96) must hold.
        final int quietEnd = end - endRange[0] + end;
        if(quietEnd >= row.getSize() || !row.isRange(end, quietEnd)) {
            throw NotFoundException.getNotFoundInstance();
        }
        final String resultString = result.toString();
        // Fewer than eight characters throws, which also keeps UpcEReader's checkChecksum from
        // reading past the end.
        if(resultString.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        if(!this.checkChecksum(resultString)) {
            throw ChecksumException.getChecksumInstance();
        }
        final float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
        final float right = (endRange[1] + endRange[0]) / 2.0f;
        final BarcodeFormat format = this.getBarcodeFormat();
        final Result2 decodeResult = new Result2(resultString, null, new PatternPoint[] { new PatternPoint(left, rowNumber), new PatternPoint(right, rowNumber) }, format);
        // The extension is optional: a ReaderException from its reader leaves the result without
        // extension metadata or points.
        try {
            final Result2 extensionResult = this.extensionReader.decodeRow(rowNumber, endRange[1], row);
            decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
            decodeResult.putAllMetadata(extensionResult.getResultMetadata());
            decodeResult.addResultPoints(extensionResult.getResultPoints());
        }
        catch(ReaderException ex) {}
        if(format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
            final String countryID = this.countryLookup.lookupCountryIdentifier(resultString);
            if(countryID != null) {
                decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
            }
        }
        return decodeResult;
    }

    abstract BarcodeFormat getBarcodeFormat();

    static {
        // Example: L_PATTERNS[0] {3,2,1,1} becomes entry 10 {1,1,2,3}.
        L_AND_R_PATTERNS = new int[20][];
        System.arraycopy(UpcEanReader.L_PATTERNS, 0, UpcEanReader.L_AND_R_PATTERNS, 0, 10);
        for(int i = 10; i < 20; ++i) {
            final int[] widths = UpcEanReader.L_PATTERNS[i - 10];
            final int[] reversedWidths = new int[widths.length];
            for(int j = 0; j < widths.length; ++j) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            UpcEanReader.L_AND_R_PATTERNS[i] = reversedWidths;
        }
    }
}
