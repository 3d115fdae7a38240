/*
 * Checks that GetEncipherCodeV2 returns a fixed five-byte header and then eight bytes that give
 * back the port's m_btCode after two passes through _Decipher.
 */
package rego.printlib.printdeviceorganizer.command;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class PrintPortTest {

	@Test
	public void encipherCodeV2IsTheHeaderAndTheCodeEncipheredTwice() {
		PrintPort port = new PrintPort();
		byte[] cmd = port.GetEncipherCodeV2();
		assertArrayEquals(new byte[] { 0x1F, 0x0C, 0x1D, 0x2F, 0x3E }, Arrays.copyOf(cmd, 5));
		byte[] once = new byte[8];
		byte[] twice = new byte[8];
		// Each pass writes into its own 8-byte buffer, so the second pass works on the output of
		// the first.
		port._Decipher(Arrays.copyOfRange(cmd, 5, 13), once);
		port._Decipher(once, twice);
		assertArrayEquals(port.m_btCode, twice);
	}
}
