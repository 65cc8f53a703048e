/*
 * Encodes an integer of up to 32 bits as a short code over a caller-given alphabet, and decodes it
 * back. encode fills any spare room in the code length with check bits, which are the byte sum of
 * the data modulo 2^added. It then permutes the bits inside each byte by a permTables row, XORs
 * each byte with keyBytes, and swaps bit pairs mirrored about the middle as chosen by the constant
 * 0xEF. Finally it writes base-alphabetSize digits least significant first and swaps two digits
 * chosen by the first digit. decode undoes these steps in reverse order, and returns false on
 * unknown symbols, on out-of-range values or when the check bits differ.
 */
package game;

public class CodeEncoder
{
	private static CodeEncoder instance = null;
	
	// XOR key, set the real bytes here
	private static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final int keyLength = keyBytes.length;

	// bit permutations per byte; the row is the number of unused bits in the last byte
	private static final byte permTables[][] =
	{
		{7,4,5,2,6,1,3,0,3,0,5,7,6,1,4,2,3,4,7,0,2,6,1,5,2,6,1,0,3,5,7,4,5,2,4,6,7,0,3,1,6,4,2,0,1,3,5,7,7,6,5,4,3,2,1,0,4,7,6,1,5,2,0,3},
		{4,5,2,6,1,3,0,9,3,0,5,6,1,4,2,9,3,4,0,2,6,1,5,9,2,6,1,0,3,5,4,9,5,2,4,6,0,3,1,9,6,4,2,0,1,3,5,9,6,5,4,3,2,1,0,9,4,6,1,5,2,0,3,9},
		{4,5,2,1,3,0,9,9,3,0,5,1,4,2,9,9,3,4,0,2,1,5,9,9,2,1,0,3,5,4,9,9,5,2,4,0,3,1,9,9,4,2,0,1,3,5,9,9,5,4,3,2,1,0,9,9,4,1,5,2,0,3,9,9},
		{4,2,1,3,0,9,9,9,3,0,1,4,2,9,9,9,3,4,0,2,1,9,9,9,2,1,0,3,4,9,9,9,2,4,0,3,1,9,9,9,4,2,0,1,3,9,9,9,4,3,2,1,0,9,9,9,4,1,2,0,3,9,9,9},
		{2,1,3,0,9,9,9,9,3,0,1,2,9,9,9,9,3,0,2,1,9,9,9,9,2,1,0,3,9,9,9,9,2,0,3,1,9,9,9,9,2,0,1,3,9,9,9,9,3,2,1,0,9,9,9,9,1,2,0,3,9,9,9,9},
		{2,1,0,9,9,9,9,9,0,1,2,9,9,9,9,9,0,2,1,9,9,9,9,9,2,1,0,9,9,9,9,9,2,0,1,9,9,9,9,9,2,0,1,9,9,9,9,9,2,1,0,9,9,9,9,9,1,2,0,9,9,9,9,9},
		{1,0,9,9,9,9,9,9,0,1,9,9,9,9,9,9,0,1,9,9,9,9,9,9,1,0,9,9,9,9,9,9,0,1,9,9,9,9,9,9,0,1,9,9,9,9,9,9,1,0,9,9,9,9,9,9,1,0,9,9,9,9,9,9},
	};
	
	private CodeEncoder () {}
	
	public static final synchronized void getInstance()
	{
		if (null == instance)
			instance = new CodeEncoder ();
	}
	
	/**
	 * Replaces each symbol in codes, in place, with its index in alphabet by linear search;
	 * returns false at the first symbol not found, leaving earlier entries already converted.
	 */
	private static final boolean mapToIndices(char[] alphabet, int alphabetSize, char[] codes, int nCodeLength)
	{
		// codes: in && out
		int idx;
		for (int i = 0; i < nCodeLength; ++i)
		{
			for (idx = 0; idx < alphabetSize && alphabet[idx] != codes[i]; ++idx);
			if (idx >= alphabetSize)
			{
				return false;
			}
			else
			{
				codes[i] = (char)idx;
			}
		}
		return true;
	}
	
	/**
	 * Returns nData with the bits at the two indices exchanged; each target bit is set or cleared
	 * from the other's old value, so equal bits leave nData unchanged.
	 */
	private static final int swapBits (final int nData, final int nIndex1, final int nIndex2)
	{
		boolean bB1 = ((nData & (1 << nIndex1)) != 0);
		boolean bB2 = ((nData & (1 << nIndex2)) != 0);
		int nResult = nData;
		
		if (bB1)
		{
			nResult |= (1 << nIndex2);
		}
		else
		{
			nResult &= ((~0) ^ (1 << nIndex2));
		}
		
		if (bB2)
		{
			nResult |= (1 << nIndex1);
		}
		else
		{
			nResult &= ((~0) ^ (1 << nIndex1));
		}
		return nResult;
	}
	
	private static final long powerOf (int a, int b)
	{
		long res = 1;
		for (int i=0; i < b; ++i)
		{
			res *= a;
		}
		return res;
	}
	
	// number of alphabet digits needed to hold nBits bits
	private static final int digitsFor(final int alphabetSize, int nBits)
	{
		// Counts digits until alphabetSize^digits reaches 2^nBits, e.g. alphabet 10 and 8 bits:
		// 10, 100, 1000 ≥ 256 gives 3.
		long power2 = 1L << nBits;
		long power = alphabetSize;
		int nNbFigures = 1;

		if (nBits > 29)
		{	
			power2 = 1L << nBits;
			power = alphabetSize;
			while (power2 > power)
			{
				++nNbFigures;
				power = powerOf(alphabetSize, nNbFigures);
			}
			return nNbFigures;
		}
		while (power2 > power)
		{
			nNbFigures++;
			power *= alphabetSize;
		}
		return nNbFigures;
	}	
	
	public static boolean encode (String sAlphabetConst, final int nAlphabetSize, final int nData, int nDataSize, char[] code, int[] nCodeLength, int nFixedSize)
	{
		int nAdded = 0;
		int nLenData = (nDataSize + 7) / 8;
		byte[] codeData = new byte[8];
		codeData[0] = (byte)(nData & 0xFF);
		codeData[1] = (byte)((nData >> 8) & 0xFF);
		codeData[2] = (byte)((nData >> 16) & 0xFF);
		codeData[3] = (byte)((nData >> 24) & 0xFF);
		int key = 0xEF;
		
		if (nLenData > 4)
		{
			System.out.println("ERROR: nLenData > 4.");
		}
		
		// check if the nData can be written with this alphabet
		int nMinNbFigures = digitsFor(nAlphabetSize, nDataSize);
		// -1 means no fixed size, so the code gets exactly the minimum digit count.
		if (nFixedSize == -1)
		{
			nFixedSize = nMinNbFigures;
		}
		if (nMinNbFigures > nFixedSize)
		{
			return false;
		}
		if (nMinNbFigures <= nFixedSize)
		{
			// use the spare room of the fixed size for check bits, up to 30 bits in all
			for (nAdded = 1; nDataSize + nAdded <= 30 && digitsFor(nAlphabetSize, nDataSize + nAdded) <= nFixedSize; ++nAdded);
			nAdded--;
		}
		int nNbFigures = digitsFor(nAlphabetSize, nDataSize + nAdded);

		if (nAdded > 0)
		{
			// check bits: byte sum of the data, written above the data bits
			int nCheckBits = 0;
			for (int i = 0; i < nLenData; ++i)
				nCheckBits += codeData[i] & 0xFF;
			nCheckBits %= 1 << nAdded;
			// Check bits go just above the data bits, so nDataSize plus nAdded must stay within 32
			// bits.
			int nValue = (codeData[0] & 0xFF) | ((codeData[1] & 0xFF) << 8) | ((codeData[2] & 0xFF) << 16) | ((codeData[3] & 0xFF) << 24) | (nCheckBits << nDataSize);
			codeData[0] = (byte)(nValue & 0xFF);
			codeData[1] = (byte)((nValue >> 8) & 0xFF);
			codeData[2] = (byte)((nValue >> 16) & 0xFF);
			codeData[3] = (byte)((nValue >> 24) & 0xFF);
			nDataSize += nAdded;
			// From here on, the sizes include the check bits; with 9 bits nLenData is 2 and the
			// last byte has 7 unused bits.
			nLenData = (nDataSize + 7) / 8;
		}
		
		int nRand = 0;
		int datas = 0;
		int buffLengthDiff = nLenData * 8 - nDataSize;
		
		for (int i = 0; i < nLenData; ++i)
		{
			// Full bytes use row 0; the last byte uses the row for its unused-bit count, and with
			// 7 unused bits it is copied unpermuted.
			int permTable = (i != nLenData - 1) ? 0 : buffLengthDiff;
			int shiftedValue;
			if (permTable != 7)
			{
				shiftedValue = 0;
				for (int k = 0; k < 8; ++k)
				{
					// Bit k of the output takes input bit permTables[row][block*8+k], where the
					// block is i modulo 8 because 288 is a multiple of 8.
					int bitIndex = permTables[permTable][((i + 288) % 8) * 8 + k] & 0xFF;
					if ((codeData[i] & 0xFF & (1 << bitIndex)) != 0)
					{
						shiftedValue |= 1 << k;
					}
				}
			}
			else
			{
				shiftedValue = codeData[i] & 0xFF;
			}
			if (i == 0)
			{
				// The low bit of the first permuted byte picks the key offset for every byte of
				// this value.
				nRand = shiftedValue & 1;
			}
			// For i of 3 the shift reaches the sign bit, so datas can go negative.
			datas |= ((shiftedValue ^ keyBytes[(i + nRand + 72) % keyLength]) & 0xFF) << (i * 8);
		}

		// clear the unused bits of the last byte
		if (buffLengthDiff != 0)
		{
			for (int i = 0; i < buffLengthDiff; ++i)
			{
				// Example: with nLenData 2 and 7 unused bits, this clears bits 15 down to 9.
				datas &= ((~0) ^ (1 << ((nLenData*8) - i - 1)));
			}
		}

		// PERMUTATION VERS ORDRE ALEATOIRE D UTILISATION DES BITS
		for (int i = 0; i < nDataSize / 2; ++i)
		{
			// 0xEF has every bit but bit 4 set, so pair i swaps unless i modulo 8 is 4; with 9
			// bits, the pairs 0-8, 1-7, 2-6 and 3-5 all swap.
			boolean bToSwap = (((key & (1 << (i % 8))) != 0));
			if (bToSwap)
			{
				datas = swapBits(datas, i, nDataSize - i - 1);
			}
		}

		long nDatas = datas & 0xFFFFFFFFL;  // 32 bits of data and check bits fill the sign bit
		for (int i = 0; i < nNbFigures; ++i)
		{
			// Digits come out least significant first, e.g. 300 in base 10 with 3 digits gives 0,
			// 0, 3.
			code[i] = (char)(nDatas % nAlphabetSize & 255);  // indices are limited to one byte
			nDatas /= nAlphabetSize;
		}
				
		// right rotation of a random time
		if (nNbFigures > 1)
		{
			// The rotation value is below nNbFigures - 1, so the swapped index is at least 1 and
			// code[0] never moves; decode can therefore read the same value from its first digit.
			int nRightRotation = code[0] % (nNbFigures - 1);
			char nTempInt = code[nNbFigures - 1 - nRightRotation];
			code[nNbFigures - 1 - nRightRotation] = code[nNbFigures - 1];
			code[nNbFigures - 1] = (char)(nTempInt & 255);
		}
		
		for (int i = 0; i < nNbFigures; ++i)
			code[i] = sAlphabetConst.charAt(code[i]);

		// The length is returned through a one-element array.
		nCodeLength[0] = nNbFigures;
		return true;
	}	
	
	public static boolean decode (String sAlphabetConst, final int nAlphabetSize, final char[] pCode, final int nCodeSize, char[] pDecodedData, int[] nDecodedValue, final int nDataSize)
	{
		// Works on a copy, so pCode keeps its symbols.
		char[] buf = new char[nCodeSize];
		char[] alphabet =  new char[nAlphabetSize];
		
		final int key = 0xEF;

		for (int i = 0; i < nAlphabetSize; ++i)
			alphabet[i] = sAlphabetConst.charAt(i);
		
		int nAdded;
		// Recomputes the check bit count from the code length alone, by encode's rule, so decode
		// must get the same nDataSize that encode used.
		for (nAdded = 1; nDataSize + nAdded <= 30 && digitsFor(nAlphabetSize, nDataSize + nAdded) <= nCodeSize; ++nAdded);
		nAdded--;
		
		if (nDataSize + nAdded > 32)
		{
			System.out.println("Reducing BitToAdd (current: "+ nAdded + "\n");
			// Clamps the total bit count to 32, the width of the int being rebuilt.
			nAdded = 32 - nDataSize;
		}

		int nDataAdded = nDataSize + nAdded;
		int nLenData = (nDataAdded + 7)/8;

		// copy data
		System.arraycopy(pCode,0,buf,0,nCodeSize);

		// symbols to alphabet indices
		if (!mapToIndices(alphabet, nAlphabetSize, buf, nCodeSize))
			return false;

		// undo the rotation of encode
		if (nCodeSize > 1)
		{
			// Swapping the same two positions again restores the order that encode produced.
			int nRight = buf[0] % (nCodeSize - 1);
			char temp = buf[nCodeSize - 1 - nRight];
			buf[nCodeSize - 1 - nRight] = buf[nCodeSize - 1];
			buf[nCodeSize - 1] = temp;
		}

		int nSum = 0;
		int currentPower = 1;
		int i = 0;
		while (i < nCodeSize)
		{
			// Rebuilds the number with the first digit least significant, the inverse of encode's
			// digit loop.
			nSum += buf[i] * currentPower;
			++i;
			currentPower *= nAlphabetSize;
		}
		// A value of 2^nDataAdded or more cannot come from encode for this size, so the code is
		// rejected.
		if (1L << (nDataAdded) <= (nSum & 0xFFFFFFFFL))
		{
			System.out.println("WARNING: Code exceed encoded space 1 => bad code (code:" + nSum+ ")");
			return false;
		}

		// Each pair is disjoint and the swap is its own inverse, so repeating encode's swaps
		// restores the unswapped value.
		for (int j = 0; j < (nDataAdded) / 2; ++j)
		{
			if ((key & (1 << (j % 8))) != 0)
			{
				nSum = swapBits(nSum, j, (nDataAdded) - j - 1);
			}
		}

		if (1L << (nDataAdded) <= (nSum & 0xFFFFFFFFL))
		{
			System.out.println("WARNING: Code exceed encoded space 2 => bad code (code:" + nSum+ ")");
			return false;
		}

		int nRand = 0;
		int buffLengthDiff = nLenData * 8 - nDataAdded;
		for (int j = 0; j < nLenData; ++j)
		{
			int permTable = (j != nLenData - 1) ? 0 : buffLengthDiff;
			pDecodedData[j] = 0;
			// Takes byte j of the rebuilt value, least significant byte first.
			byte shiftedValue = (byte)((nSum >> (8 * j)) & 255);

			if (j == 0)
				nRand = (shiftedValue ^ keyBytes[72 % keyLength]) & 1;
			
			byte unmaskedValue = (byte)(shiftedValue ^ keyBytes[(j + nRand + 72) % keyLength]);

			if (permTable != 7)
			{
				for (int k = 0; k < 8; ++k)
				{
					if ((unmaskedValue & (1 << k)) != 0)
					{
						int permIndex = ((j + 288) % 8) * 8 + k;
						// Inverse of encode's table step: output bit k came from input bit
						// permTables[row][index], so that bit is set back.
						pDecodedData[j] |= (1 << permTables[permTable][permIndex]);
					}
				}
			}
			else
			{
				pDecodedData[j] = (char)unmaskedValue;
			}
		}
		// clear the unused bits of the last byte
		if (buffLengthDiff != 0)
		{
			for (int l = 0; l < buffLengthDiff; ++l)
				pDecodedData[nLenData - 1] &= 0xFF & ~(1 << (8 - l - 1));
		}

		// DECODE TO INT
		nDecodedValue[0] = pDecodedData[3] << 24;
		nDecodedValue[0] |= pDecodedData[2] << 16;	
		nDecodedValue[0] |= pDecodedData[1] << 8;
		nDecodedValue[0] |= pDecodedData[0];

		if (nAdded > 0)
		{
			// split off the check bits and compare them with the byte sum
			int nCFixed = nDataAdded - nAdded;
			int nLenData2 = (nCFixed + 7)/8;
			// Bits above the data width are the check bits; the next line masks them off the
			// returned value.
			int nCheckBits = (nDecodedValue[0] >> (nCFixed));
			nDecodedValue[0] &= ((1 << nCFixed) - 1);
								
			int nByteSum = 0;
			for (int l = 0; l < nLenData2; ++l)
				nByteSum += (nDecodedValue[0] >> (8 * l)) & 0xFF;
						
			// Same modulus as encode, so a value whose byte sum differs in the low nAdded bits
			// fails.
			nByteSum %= 1 << nAdded;
			
			if (nCheckBits != nByteSum)
			{
				return false;
			}

			for (int l = 0; l < nAdded; ++l) nDecodedValue[0] &= ((~0) ^ (1 << ((nCFixed - 1) + nAdded - l)));
			return true;
		}
		return true;
	}
}
