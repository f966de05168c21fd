package app.codec;

/**
 * Base64 encoder and decoder based on lookup tables.
 */
public abstract class Base64
{
    /**
     * Maps an ASCII code to its 6-bit value, e.g. 'a' to 26. Every other code, '=' included, holds
     * -1.
     */
    public final static byte[] reverseAlphabet;
    /**
     * This array is a lookup table that translates 6-bit positive integer index values into their "Base64 Alphabet"
     * equivalents as specified in Table 1 of RFC 2045.
     */
    public static final char[] encodeAlphabet;

    // Populating the reverseAlphabet and encodeAlphabet arrays in a static byte array and a static char array initializers, respectively.
    static
    {
        reverseAlphabet = new byte[128];
        for(int i = 0; i < reverseAlphabet.length; i++)
            reverseAlphabet[i] = -1;
        for(int i = 'Z'; i >= 'A'; i--)
            reverseAlphabet[i] = (byte) (i - 'A');
        for(int i = 'z'; i >= 'a'; i--)
            reverseAlphabet[i] = (byte) (i - 'a' + 26);
        for(int i = '9'; i >= '0'; i--)
            reverseAlphabet[i] = (byte) (i - '0' + 52);
        reverseAlphabet['+'] = 62;
        reverseAlphabet['/'] = 63;

        // Inverse of reverseAlphabet: index 0 is 'A', 52 is '0' and 63 is '/'.
        encodeAlphabet = new char[64];
        int i;
        for(i = 0; i <= 25; i++)
            encodeAlphabet[i] = (char) ('A' + i);
        for(i = 0; i <= 25; i++)
            encodeAlphabet[i + 26] = (char) ('a' + i);
        for(i = 0; i <= 9; i++)
            encodeAlphabet[i + 52] = (char) ('0' + i);
        encodeAlphabet[62] = '+';
        encodeAlphabet[63] = '/';
    }

    /**
     * Translates the specified byte array into a Base64 string.
     *
     * @param byteArray
     *       the byte array
     *
     * @return the translated Base64 string, or null if byteArray is null
     */
    public static String encodeBase64(byte[] byteArray)
    {
        if(byteArray == null)
            return null;

        int bitLen;
        if((bitLen = byteArray.length * 8) == 0)
            return "";

        int numSets;
        // Four characters per started 3-byte group: 5 bytes are 40 bits, which make two groups and
        // 8 characters.
        StringBuilder sBuilder = new StringBuilder((numSets = bitLen % 24) != 0 ?
                (bitLen / 24 + 1) * 4
                :
                bitLen / 24 * 4);
        byte b1, b2, b3;
        // Step through byteArray in three byte sets (bytes are arbitrary 8-bit quantities, in contrast to 6-bit quantities)
        int index = 0;
        for(int i = 0; i < bitLen / 24; i++)
        {
            b1 = byteArray[index++];
            b2 = byteArray[index++];
            b3 = byteArray[index++];

            byte l = (byte) (b2 & 0x0f);
            byte h = (byte) (b1 & 0x03);

            // Shift right, clearing the bits introduced by sign extension of negative bytes
            byte c1 = (b1 & ~0x7f) != 0 ? (byte) (b1 >> 2 ^ 0xC0) : (byte) (b1 >> 2);
            // For b2 = 0xF0 (-16), -16 >> 4 is -1, and XOR with 0xF0 leaves 0x0F.
            byte c2 = (b2 & ~0x7f) != 0 ? (byte) (b2 >> 4 ^ 0xF0) : (byte) (b2 >> 4);
            byte c3 = (b3 & ~0x7f) != 0 ? (byte) (b3 >> 6 ^ 0xFC) : (byte) (b3 >> 6);
            // The low two bits of b1 become bits 4 and 5 of the second 6-bit index.
            c2 |= h << 4;
            c3 |= l << 2;

            sBuilder.append(encodeAlphabet[c1]);
            sBuilder.append(encodeAlphabet[c2]);
            sBuilder.append(encodeAlphabet[c3]);
            sBuilder.append(encodeAlphabet[b3 & 0x3f]);
        }
        // We have reached the remaining two bytes (one byte or two byte quantity)
        if(numSets == 8)
        {
            // One trailing byte gives two characters and "=="; 0x01 encodes as "AQ==".
            b1 = byteArray[index];
            byte l = (byte) (b1 & 0x03);

            byte c1 = (b1 & ~0x7f) != 0 ? (byte) (b1 >> 2 ^ 0xC0) : (byte) (b1 >> 2);
            sBuilder.append(encodeAlphabet[c1]);
            sBuilder.append(encodeAlphabet[l << 4]);
            sBuilder.append("==");
        }
        else if(numSets == 16)
        {
            // Two trailing bytes give three characters and one '='.
            b1 = byteArray[index++];
            b2 = byteArray[index];
            byte l = (byte) (b2 & 0x0f);
            byte h = (byte) (b1 & 0x03);

            byte c1 = (b1 & ~0x7f) != 0 ? (byte) (b1 >> 2 ^ 0xC0) : (byte) (b1 >> 2);
            byte c2 = (b2 & ~0x7f) != 0 ? (byte) (b2 >> 4 ^ 0xF0) : (byte) (b2 >> 4);
            c2 |= h << 4;

            sBuilder.append(encodeAlphabet[c1]);
            sBuilder.append(encodeAlphabet[c2]);
            sBuilder.append(encodeAlphabet[l << 2]);
            sBuilder.append('=');
        }

        return new String(sBuilder);
    }

    /**
     * Tells whether or not the specified <tt>char</tt> is in the Base64 Alphabet.
     *
     * @param c
     *       The character in question
     *
     * @return <tt>true</tt> if the byte in question is in the Base64 Alphabet, <tt>else</tt> false
     */
    public static boolean isBase64Char(char c)
    {
        // The c < 128 test keeps the table index in range.
        return (c < 128 && reverseAlphabet[c] != -1);
    }

    /**
     * Translates the specified Base64 string into bytes.
     *
     * @param s
     *       the Base64 string
     *
     * @return the byte array, or null if s is null or not valid Base64
     */
    public static byte[] decodeBase64(String s)
    {
        if(s == null)
            return null;

        // Whitespace characters are removed
        char[] str1 = s.toCharArray();
        int bound = 0;
        int bound2 = 0;
        if(str1 != null)
        {
            for(int i = 0; i < str1.length; i++)
            {
                if((str1[i] == ' ')
                        || (str1[i] == '\r')
                        || (str1[i] == '\n')
                        || (str1[i] == '\t'))
                    continue;

                // Compacts in place. Only these four whitespace characters are dropped; anything
                // else is checked later.
                str1[bound++] = str1[i];
            }
        }
        // if upperBound modulus four is not equal to 0, this is an illegal input
        if(bound % 4 != 0)
            return null;

        // Empty or whitespace-only input yields an empty array, not null.
        if((bound2 = bound / 4) == 0)
            return new byte[0];

        char c1, c2, c3, c4;
        byte b1, b2, b3, b4;
        byte[] output = new byte[bound2 * 3];
        // Step through str1 in sets of four alphabet characters and translate each set into three bytes of data.
        int i = 0;
        int j = 0;
        int k = 0;
        // All groups but the last must be four alphabet characters, so '=' is accepted only at the
        // end.
        for(; i < bound2 - 1; i++)
        {
            c1 = str1[j++];
            if(!isBase64Char(c1))
                return null;

            c2 = str1[j++];
            if(!isBase64Char(c2))
                return null;

            c3 = str1[j++];
            if(!isBase64Char(c3))
                return null;

            c4 = str1[j++];
            if(!isBase64Char(c4))
                return null;

            b1 = reverseAlphabet[c1];
            b2 = reverseAlphabet[c2];
            b3 = reverseAlphabet[c3];
            b4 = reverseAlphabet[c4];
            output[k++] = (byte) (b1 << 2 | b2 >> 4);
            // (b3 >> 2) & 0xf takes the top four of b3's six bits.
            output[k++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            output[k++] = (byte) (b3 << 6 | b4);
        }

        c1 = str1[j++];
        if(!isBase64Char(c1))
            return null;

        c2 = str1[j++];
        if(!isBase64Char(c2))
            return null;

        b1 = reverseAlphabet[c1];
        b2 = reverseAlphabet[c2];
        // c3 and c4 can be '=' or not,and we will not know until we have examined them
        c3 = str1[j++];
        c4 = str1[j++];
        if(!isBase64Char(c3) || !isBase64Char(c4))
        {
            boolean validFormat = (c3 == '=') && (c4 == '=');
            if(validFormat)
            {
                // With "==", the low four bits of the second character belong to no byte and must
                // be zero: "AQ==" decodes to {0x01}, while "AR==" gives null.
                if((b2 & 0xf) != 0)
                    return null;

                // Here i is bound2 - 1 and k is i * 3, so the copy holds the full groups plus one
                // byte.
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(output, 0, tmp, 0, i * 3);
                tmp[k] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            }
            // the third character into the string was not an '='
            if(isBase64Char(c3) && c4 == '=')
            {
                b3 = reverseAlphabet[c3];
                // With one '=', the low two bits of the third character must be zero.
                if((b3 & 3) != 0)
                    return null;

                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(output, 0, tmp, 0, i * 3);
                tmp[k++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[k] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
                return tmp;
            }
            // Any other mix, such as '=' followed by a data character, is invalid.
            return null;
        }
        else {
            b3 = reverseAlphabet[c3];
            b4 = reverseAlphabet[c4];
            output[k++] = (byte) (b1 << 2 | b2 >> 4);
            output[k++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            output[k++] = (byte) (b3 << 6 | b4);
            return output;
        }
    }
}
