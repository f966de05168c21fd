/*
 * Decodes a MaxiCode symbol from its module grid: it reads the codewords, corrects them with
 * Reed-Solomon over GF(64), then hands the data codewords to DecodedBitStreamParser. The primary
 * message (codewords 0 to 19) is corrected first because its first codeword gives the mode, which
 * sets the secondary layout.
 */
package maxicode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class MaxiCodeDecoder
{
	private final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

	/**
	 * mode 0 corrects all codewords as one block; modes 1 and 2 take only even or odd indices,
	 * e.g. 124 codewords with mode 1 use positions 0, 2, … 122 as 62 symbols with 20 check
	 * symbols.
	 */
	private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode)
			throws ChecksumException
	{
		int codewords = dataCodewords + ecCodewords;
		int divisor = mode == 0 ? 1 : 2;

		int[] codewordsInts = new int[codewords / divisor];
		for (int i = 0; i < codewords; i++)
		{
			if (mode == 0 || i % 2 == (mode - 1))
			{
				codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
			}
		}
		try
		{
			decoder.decode(codewordsInts, ecCodewords / divisor);
		}
		catch (ReedSolomonException ignored)
		{
			throw ChecksumException.getChecksumInstance();
		}
		// Copy back into array of bytes -- only need to worry about the bytes that were data
		// We don't care about errors in the error-correction codewords
		for (int i = 0; i < dataCodewords; i++)
		{
			if (mode == 0 || i % 2 == (mode - 1))
			{
				codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
			}
		}
	}

	public DecoderResult decode(BitMatrix bits)
			throws ChecksumException, FormatException
	{
		byte[] codewords = new BitMatrixParser(bits).readCodewords();
		correctErrors(codewords, 0, 10, 10, 0);
		int mode = codewords[0] & 0x0F;
		byte[] datawords;
		switch (mode)
		{
			case 2:
			case 3:
			case 4:
				correctErrors(codewords, 20, 84, 40, 1);
				correctErrors(codewords, 20, 84, 40, 2);
				datawords = new byte[94];
				break;
			case 5:
				correctErrors(codewords, 20, 68, 56, 1);
				correctErrors(codewords, 20, 68, 56, 2);
				datawords = new byte[78];
				break;
			default:
				throw FormatException.getFormatInstance();
		}

		System.arraycopy(codewords, 0, datawords, 0, 10);
		// Skips the primary check codewords 10 to 19; for modes 2 to 4 this copies 84 codewords
		// from index 20, giving 94 in all.
		System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

		return DecodedBitStreamParser.decode(mode, datawords);
	}
}
