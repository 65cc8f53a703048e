package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeEncoderTest
{
	private static final String DIGITS = "0123456789";
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String BASE32 = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

	private static String encode(String alphabet, int data, int dataSize, int fixedSize)
	{
		char[] code = new char[16];
		int[] length = new int[1];
		// A false from encode fails the test here, before the code is read.
		assertTrue(CodeEncoder.encode(alphabet, alphabet.length(), data, dataSize, code, length, fixedSize));
		return new String(code, 0, length[0]);
	}

	// the number in the code, or -1 when decode rejects it
	private static int decode(String alphabet, String code, int dataSize)
	{
		int[] number = new int[1];
		// Only number[0] is read back when decode accepts.
		return CodeEncoder.decode(alphabet, alphabet.length(), code.toCharArray(), code.length(), new char[4], number, dataSize) ? number[0] : -1;
	}

	// long codes once never came back
	@Test(timeout = 10000)
	public void numbersComeBackFromTheirCodes()
	{
		// data sizes that are not a multiple of 8, a 32-symbol alphabet, and codes of 30 and 32 bits
		Object[][] cases = {
			{ DIGITS, 200, 8, -1, "672" },
			{ DIGITS, 645, 10, -1, "3094" },
			{ DIGITS, 100000, 17, 6, "558723" },
			{ DIGITS, 300, 9, 5, "60130" },
			{ BASE32, 200, 8, -1, "OG" },
			{ DIGITS, 999999, 20, 10, null },
			{ LETTERS, 5000, 20, 8, null },
			{ "0123456789ABCDEF", 0xABCDEF, 24, 8, null },
			{ DIGITS, 0xCAFEBABE, 32, -1, null },
		};
		for (Object[] c : cases)
		{
			String alphabet = (String)c[0];
			int data = (Integer)c[1], dataSize = (Integer)c[2], fixedSize = (Integer)c[3];
			String code = encode(alphabet, data, dataSize, fixedSize);
			// A null expected code means only the round trip is checked.
			if (c[4] != null)
				assertEquals(c[4], code);
			// The code is the failure message, so a failing case shows which one.
			assertEquals(code, data, decode(alphabet, code, dataSize));
		}
	}

	@Test
	public void badInputIsRefused()
	{
		// one symbol of "3094" mistyped
		assertEquals(-1, decode(DIGITS, "3093", 10));
		// 17 bits need 6 digits
		assertFalse(CodeEncoder.encode(DIGITS, 10, 100000, 17, new char[16], new int[1], 5));
	}
}
