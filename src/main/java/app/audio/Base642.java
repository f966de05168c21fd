/*
 * Converts between bytes and standard Base64 text (A–Z, a–z, 0–9, '+', '/' with '=' padding)
 * through two lookup tables filled once in the static initializer. decode drops spaces, tabs and
 * line breaks, turns each group of four characters into three bytes, and shortens the result for a
 * padded last group. It returns null for null input or any malformed text instead of throwing.
 * encode works in three-byte groups and pads the last group with one or two '='.
 */
package app.audio;

public abstract class Base642 {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for any character outside the alphabet,
     * including '='.
     */
    private static final byte[] decodeTable = new byte[128];
    /**
     * Maps a 6-bit value 0–63 back to its alphabet character.
     */
    private static final char[] encodeTable = new char[64];

    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        char[] base64CharArray = base64Str.toCharArray();
        int len;
        if (base64CharArray == null) {
            len = 0;
        } else {
            // Strip whitespace in place.
            len = 0;
            for (char ch : base64CharArray) {
                boolean whitespace = ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
                if (!whitespace) {
                    base64CharArray[len++] = ch;
                }
            }
        }

        // After whitespace removal the text must be whole groups of four, so 5 remaining
        // characters, for example, give null.
        if (len % 4 != 0) {
            return null;
        }
        int quadCount = len / 4;
        // Empty or whitespace-only text decodes to an empty array.
        if (quadCount == 0) {
            return new byte[0];
        }

        byte[] decodedBytes = new byte[quadCount * 3];
        int quad = 0;
        int charCursor = 0;
        int outCursor = 0;
        // Every group but the last must be four alphabet characters, so a '=' here fails the check
        // and returns null.
        for (; quad < quadCount - 1; quad++) {
            char base64CodeC1 = base64CharArray[charCursor++];
            if (!isBase64Char(base64CodeC1)) {
                return null;
            }
            char base64CodeC2 = base64CharArray[charCursor++];
            if (!isBase64Char(base64CodeC2)) {
                return null;
            }
            char base64CodeC3 = base64CharArray[charCursor++];
            if (!isBase64Char(base64CodeC3)) {
                return null;
            }
            char base64CodeC4 = base64CharArray[charCursor++];
            if (!isBase64Char(base64CodeC4)) {
                return null;
            }
            byte b1 = decodeTable[base64CodeC1];
            byte b2 = decodeTable[base64CodeC2];
            byte b3 = decodeTable[base64CodeC3];
            byte b4 = decodeTable[base64CodeC4];
            // Packs 4×6 bits into 3 bytes. For "TWFu" the values are 19, 22, 5 and 46: 19<<2|22>>4
            // = 77 ('M'), (22&0xf)<<4|5>>2 = 97 ('a'), and 5<<6|46 = 366, which the byte cast cuts
            // to 110 ('n').
            decodedBytes[outCursor++] = (byte) (b1 << 2 | b2 >> 4);
            decodedBytes[outCursor++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedBytes[outCursor++] = (byte) (b3 << 6 | b4);
        }

        // The last quad may carry '=' padding.
        char base64CodeC1 = base64CharArray[charCursor++];
        if (!isBase64Char(base64CodeC1)) {
            return null;
        }
        char base64CodeC2 = base64CharArray[charCursor++];
        if (!isBase64Char(base64CodeC2)) {
            return null;
        }
        byte b1 = decodeTable[base64CodeC1];
        byte b2 = decodeTable[base64CodeC2];
        char base64CodeC3 = base64CharArray[charCursor];
        char base64CodeC4 = base64CharArray[charCursor + 1];
        // No padding, so the last group yields three bytes and the full-size array is returned.
        if (isBase64Char(base64CodeC3) && isBase64Char(base64CodeC4)) {
            byte b3 = decodeTable[base64CodeC3];
            byte b4 = decodeTable[base64CodeC4];
            decodedBytes[outCursor] = (byte) (b1 << 2 | b2 >> 4);
            decodedBytes[outCursor + 1] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedBytes[outCursor + 2] = (byte) (b4 | b3 << 6);
            return decodedBytes;
        }

        // Two '=' leave one byte, and the 4 low bits of the second character must be zero. After
        // the loop quad equals quadCount - 1, so copyLen equals outCursor.
        if (base64CodeC3 == '=' && base64CodeC4 == '=') {
            if ((b2 & 0xf) != 0) {
                return null;
            }
            int copyLen = quad * 3;
            byte[] robbedBit8Array = new byte[copyLen + 1];
            System.arraycopy(decodedBytes, 0, robbedBit8Array, 0, copyLen);
            robbedBit8Array[outCursor] = (byte) (b1 << 2 | b2 >> 4);
            return robbedBit8Array;
        }

        byte[] result = null;
        // One '=' leaves two bytes, and the 2 low bits of the third character must be zero.
        if (isBase64Char(base64CodeC3) && base64CodeC4 == '=') {
            byte b3 = decodeTable[base64CodeC3];
            if ((b3 & 3) != 0) {
                return null;
            }
            int copyLen = quad * 3;
            result = new byte[copyLen + 2];
            System.arraycopy(decodedBytes, 0, result, 0, copyLen);
            result[outCursor] = (byte) (b1 << 2 | b2 >> 4);
            result[outCursor + 1] = (byte) (b3 >> 2 & 0xf | (b2 & 0xf) << 4);
        }
        // Any other last group, such as '=' followed by a letter, leaves result null.
        return result;
    }

    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // Works in bits: 4 bytes are 32 bits, giving 1 full triplet and a remainder of 8, so the
        // output holds 2 groups, 8 characters ending in "==".
        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        char[] encodedData = new char[(fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets) * 4];
        int dataIndex = 0;
        int encodedIndex = 0;
        for (int k = 0; k < numberTriplets; k++) {
            byte b1 = binaryData[dataIndex++];
            byte b2 = binaryData[dataIndex++];
            byte b3 = binaryData[dataIndex++];
            byte l = (byte) (b2 & 0xf);
            byte low2 = (byte) (b1 & 3);
            // For a negative byte the shift sign-extends, so XOR with 0xc0 clears the copied sign
            // bits and keeps the index in 0–63. For example, -1 >> 2 is -1, and XOR 0xc0 plus the
            // byte cast give 63. val2 and val3 do the same with 0xf0 and 0xfc.
            byte val1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xc0);
            byte val2 = (byte) ((b2 & ~0x7f) == 0 ? b2 >> 4 : b2 >> 4 ^ 0xf0);
            byte val3 = (byte) ((b3 & ~0x7f) == 0 ? b3 >> 6 : b3 >> 6 ^ 0xfc);
            encodedData[encodedIndex++] = encodeTable[val1];
            // The second character takes the 2 low bits of b1 over the 4 high bits of b2. The
            // third takes the 4 low bits of b2 over the 2 high bits of b3.
            encodedData[encodedIndex++] = encodeTable[low2 << 4 | val2];
            encodedData[encodedIndex++] = encodeTable[l << 2 | val3];
            encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
        }

        // A remainder of 8 bits is one leftover byte, giving two characters plus "==". A remainder
        // of 16 bits is two bytes, giving three characters plus "=".
        if (fewerThan24bits == 8) {
            byte b1 = binaryData[dataIndex];
            byte low2 = (byte) (b1 & 3);
            byte val1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[low2 << 4];
            encodedData[encodedIndex++] = '=';
            encodedData[encodedIndex] = '=';
        } else if (fewerThan24bits == 16) {
            byte b1 = binaryData[dataIndex];
            byte b2 = binaryData[dataIndex + 1];
            byte l = (byte) (b2 & 0xf);
            byte low2 = (byte) (b1 & 3);
            byte val2 = (byte) ((b2 & ~0x7f) == 0 ? b2 >> 4 : b2 >> 4 ^ 0xf0);
            byte val1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[val2 | low2 << 4];
            encodedData[encodedIndex++] = encodeTable[l << 2];
            encodedData[encodedIndex] = '=';
        }

        return new String(encodedData);
    }

    /**
     * Also guards the table lookup, since decodeTable only covers codes below 128.
     */
    private static boolean isBase64Char(char c) {
        boolean b = false;
        if (c < 128) {
            if (decodeTable[c] != -1) {
                b = true;
            }
            return b;
        } else {
            return false;
        }
    }

    static {
        // Marks every code invalid first. It then assigns 'A'–'Z' (65–90) to 0–25, 'a'–'z'
        // (97–122) to 26–51, '0'–'9' (48–57) to 52–61, '+' to 62 and '/' to 63. encodeTable is
        // filled as the exact inverse.
        int i;
        for (i = 0; i < 128; ++i) {
            decodeTable[i] = (byte) -1;
        }

        for (i = 90; i >= 65; --i) {
            decodeTable[i] = (byte) (i - 65);
        }

        for (i = 122; i >= 97; --i) {
            decodeTable[i] = (byte) (i - 97 + 26);
        }

        for (i = 57; i >= 48; --i) {
            decodeTable[i] = (byte) (i - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        byte index;
        for (index = 0; index <= 25; ++index) {
            encodeTable[index] = (char) (65 + index);
        }

        i = 0;

        for (index = 26; index <= 51; ++i) {
            encodeTable[index] = (char) (97 + i);
            ++index;
        }

        i = 0;

        for (index = 52; index <= 61; ++i) {
            encodeTable[index] = (char) (48 + i);
            ++index;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }
}
