/*
 * Decodes UPC-E rows. After the inherited start guard, six digits are read, and each may match
 * either a normal or a mirrored width pattern. The order in which the mirrored patterns occur
 * selects the number system and the check digit, which are added around the six digits. The
 * eight-digit result is expanded to its twelve-digit UPC-A form before the inherited checksum
 * runs. The end guard is six equal runs, the first one white.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import bits.BitRow;

public final class UpcEReader extends UpcEanReader {
    private static final int[] MIDDLE_END_PATTERN;
    private static final int[][] NUMSYS_AND_CHECK_DIGIT_PATTERN;
    /**
     * Width buffer reused by every decodeMiddle call on this instance; it is zeroed at the start
     * of each call.
     */
    private final int[] decodeMiddleCounters;

    public UpcEReader() {
        this.decodeMiddleCounters = new int[4];
    }

    /**
     * Expands the eight digits to UPC-A according to the last of the six middle digits, then
     * checks the result. It needs at least eight characters, which decodeBody ensures before
     * calling. Example: "01234565" has middle "123456", and 6 takes the default branch, giving
     * "0"+"12345"+"0000"+"6"+"5" = "012345000065", whose weighted sum is 50, so it passes.
     */
    @Override
    protected final boolean checkChecksum(final String s) throws FormatException {
        final char[] chars = new char[6];
        s.getChars(1, 7, chars, 0);
        final StringBuilder sb = new StringBuilder(12);
        sb.append(s.charAt(0));
        switch(chars[5]) {
            case '0':
            case '1':
            case '2': {
                sb.append(chars, 0, 2);
                sb.append(chars[5]);
                sb.append("0000");
                sb.append(chars, 2, 3);
                break;
            }
            case '3': {
                sb.append(chars, 0, 3);
                sb.append("00000");
                sb.append(chars, 3, 2);
                break;
            }
            case '4': {
                sb.append(chars, 0, 4);
                sb.append("00000");
                sb.append(chars[4]);
                break;
            }
            default: {
                sb.append(chars, 0, 5);
                sb.append("0000");
                sb.append(chars[5]);
                break;
            }
        }
        sb.append(s.charAt(7));
        return super.checkChecksum(sb.toString());
    }

    @Override
    protected final int[] findEndGuard(final int rowOffset, final BitRow row) throws NotFoundException {
        return findGuardPattern(row, rowOffset, true, UpcEReader.MIDDLE_END_PATTERN);
    }

    /**
     * Reads up to six digits and stops early if the row ends. Each digit's widths advance
     * rowOffset, and a mirrored match (index 10 to 19) sets bit 5-x of lgPatternFound. Example: if
     * only the first two digits are mirrored, lgPatternFound is 32+16 = 48. Returns the offset
     * just past the last digit, where the end guard search begins.
     */
    @Override
    protected final int decodeMiddle(final BitRow row, final int[] startRange, final StringBuilder result) throws NotFoundException {
        final int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        final int end = row.getSize();
        int rowOffset = startRange[1];
        int lgPatternFound = 0;
        for(int x = 0; x < 6 && rowOffset < end; ++x) {
            final int bestMatch = decodeDigit(row, counters, rowOffset, UpcEanReader.L_AND_R_PATTERNS);
            // bestMatch % 10 folds mirrored indexes back to digits; adding 48 gives the ASCII
            // digit character.
            result.append((char)(bestMatch % 10 + 48));
            int[] array;
            for(int length = (array = counters).length, i = 0; i < length; ++i) {
                final int counter = array[i];
                rowOffset += counter;
            }
            if(bestMatch >= 10) {
                lgPatternFound |= 1 << 5 - x;
            }
        }
        determineNumSysAndCheckDigit(result, lgPatternFound);
        return rowOffset;
    }

    // The parity pattern of the six digits selects the number system (prepended) and the check digit (appended).
    private static void determineNumSysAndCheckDigit(final StringBuilder result, final int lgPatternFound) throws NotFoundException {
        // Tries number system 0, then 1; the first table entry equal to lgPatternFound wins.
        // Example: 37 is row 0, index 9, so '0' is prepended and '9' appended. With no match, the
        // row is not treated as UPC-E.
        for(int numSys = 0; numSys <= 1; ++numSys) {
            for(int digit = 0; digit < 10; ++digit) {
                if(lgPatternFound == NUMSYS_AND_CHECK_DIGIT_PATTERN[numSys][digit]) {
                    result.insert(0, (char)(numSys + 48));
                    result.append((char)(digit + 48));
                    return;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    final BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

    static {
        MIDDLE_END_PATTERN = new int[] { 1, 1, 1, 1, 1, 1 };
        NUMSYS_AND_CHECK_DIGIT_PATTERN = new int[][] { { 56, 52, 50, 49, 44, 38, 35, 42, 41, 37 }, { 7, 11, 13, 14, 19, 25, 28, 21, 22, 26 } };
    }
}
