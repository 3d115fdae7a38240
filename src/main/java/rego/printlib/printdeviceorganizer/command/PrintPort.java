/*
 * Builds a coded 8-byte block for a print command with a 16-round cipher on four 16-bit words and
 * a 64-word key table. The constructor fills the table. GetEncipherCodeV2 makes a block from the
 * clock, enciphers it twice and puts it after a 5-byte header. _Decipher undoes _Encipher step by
 * step with the same table.
 */
package rego.printlib.printdeviceorganizer.command;

 /**
 * 对打印指令进行编码
 */

public class PrintPort {
	/**
	 * The result can carry bits above bit 15, such as a = 0x8001 and n = 1 giving 0x10003, so
	 * callers mask with 0xffff after.
	 */
	public int rotlFixed16(int a, int n) {
		return ((a & 0xffff) << n) | ((a & 0xffff) >> (16 - n));
	}

	public int rotrFixed16(int a, int n) {
		return ((a & 0xffff) >> n) | ((a & 0xffff) << (16 - n));
	}

	/**
	 * K is static, so each new instance rewrites the table all instances share.
	 */
	PrintPort() {
		K = new int[64];
		_InitUserKey();
		m_btCode = new byte[8];
	}

	void _InitUserKey() {
		for (int dwL = 0; dwL < 63; dwL++) {
			K[dwL] = 0x7A7A;
		}
		K[63] = 0xE27A;
	}

	void _Encipher(byte[] inBlock, byte[] outBlock) {

		// Each byte pair is read low byte first into a 16-bit word.
		int R0 = (inBlock[1] & 0xff) << 8 | (inBlock[0] & 0xff), R1 = (inBlock[3] & 0xff) << 8 | (inBlock[2] & 0xff), R2 = (inBlock[5] & 0xff) << 8
				| (inBlock[4] & 0xff), R3 = (inBlock[7] & 0xff) << 8 | (inBlock[6] & 0xff);

		// Round i uses key words 4i to 4i+3, so 16 rounds use all 64; every add is masked back to
		// 16 bits.
		for (int i = 0; i < 16; i++/* 16次encipher */) {
			R0 += (R1 & ~R3) + (R2 & R3) + K[4 * i + 0];
			R0 &= 0xffff;
			R0 = rotlFixed16(R0, 1);
			R0 &= 0xffff;
			R1 += (R2 & ~R0) + (R3 & R0) + K[4 * i + 1];
			R1 &= 0xffff;
			R1 = rotlFixed16(R1, 2);
			R1 &= 0xffff;
			R2 += (R3 & ~R1) + (R0 & R1) + K[4 * i + 2];
			R2 &= 0xffff;
			R2 = rotlFixed16(R2, 3);
			R2 &= 0xffff;
			R3 += (R0 & ~R2) + (R1 & R2) + K[4 * i + 3];
			R3 &= 0xffff;
			R3 = rotlFixed16(R3, 5);
			R3 &= 0xffff;

			// After rounds 4 and 10 each word also adds the key word picked by the low 6 bits of
			// the word before it, an index from 0 to 63.
			if (i == 4 || i == 10) {
				R0 += K[R3 & 0x3f];
				R0 &= 0xffff;
				R1 += K[R0 & 0x3f];
				R1 &= 0xffff;
				R2 += K[R1 & 0x3f];
				R2 &= 0xffff;
				R3 += K[R2 & 0x3f];
				R3 &= 0xffff;
			}
		}

		outBlock[0] = (byte) (R0 & 0xff);
		outBlock[1] = (byte) ((R0 >> 8) & 0xff);
		outBlock[2] = (byte) (R1 & 0xff);
		outBlock[3] = (byte) ((R1 >> 8) & 0xff);
		outBlock[4] = (byte) (R2 & 0xff);
		outBlock[5] = (byte) ((R2 >> 8) & 0xff);
		outBlock[6] = (byte) (R3 & 0xff);
		outBlock[7] = (byte) ((R3 >> 8) & 0xff);
	}

	void _Decipher(byte[] inBlock, byte[] outBlock) {
		int R0 = (inBlock[1] & 0xff) << 8 | (inBlock[0] & 0xff), R1 = (inBlock[3] & 0xff) << 8 | (inBlock[2] & 0xff), R2 = (inBlock[5] & 0xff) << 8
				| (inBlock[4] & 0xff), R3 = (inBlock[7] & 0xff) << 8 | (inBlock[6] & 0xff);

		// Undoes each round in reverse: the extra key step first, since enciphering did it last,
		// then each word is rotated right before subtracting what was added.
		for (int i = 15; i >= 0; i--) {
			if (i == 4 || i == 10) {
				R3 -= K[R2 & 0x3f];
				R3 &= 0xffff;
				R2 -= K[R1 & 0x3f];
				R2 &= 0xffff;
				R1 -= K[R0 & 0x3f];
				R1 &= 0xffff;
				R0 -= K[R3 & 0x3f];
				R0 &= 0xffff;
			}

			R3 = rotrFixed16(R3, 5);
			R3 &= 0xffff;
			R3 -= (R0 & ~R2) + (R1 & R2) + K[4 * i + 3];
			R3 &= 0xffff;
			R2 = rotrFixed16(R2, 3);
			R2 &= 0xffff;
			R2 -= (R3 & ~R1) + (R0 & R1) + K[4 * i + 2];
			R2 &= 0xffff;
			R1 = rotrFixed16(R1, 2);
			R1 &= 0xffff;
			R1 -= (R2 & ~R0) + (R3 & R0) + K[4 * i + 1];
			R1 &= 0xffff;
			R0 = rotrFixed16(R0, 1);
			R0 &= 0xffff;
			R0 -= (R1 & ~R3) + (R2 & R3) + K[4 * i + 0];
			R0 &= 0xffff;
		}

		outBlock[0] = (byte) (R0 & 0xff);
		outBlock[1] = (byte) ((R0 >> 8) & 0xff);
		outBlock[2] = (byte) (R1 & 0xff);
		outBlock[3] = (byte) ((R1 >> 8) & 0xff);
		outBlock[4] = (byte) (R2 & 0xff);
		outBlock[5] = (byte) ((R2 >> 8) & 0xff);
		outBlock[6] = (byte) (R3 & 0xff);
		outBlock[7] = (byte) ((R3 >> 8) & 0xff);
	}

	public byte[] GetEncipherCodeV1() {
		return null;
	}

	/*
	 * 5字节命令头加上8字节加密码
	 */

	public byte[] GetEncipherCodeV2() {
		byte[] btCmd = new byte[13];
		btCmd[0] = 0x1F;
		btCmd[1] = 0x0c;
		btCmd[2] = 0x1D;
		btCmd[3] = 0x2f;
		btCmd[4] = 0x3e;
		byte[] btCode = new byte[8];
		// The low 32 bits of the millisecond clock fill the block twice, high byte first; low bits
		// 0x12345678 give 12 34 56 78 12 34 56 78.
		long sysTime = System.currentTimeMillis();
		btCode[0] = (byte) ((sysTime >> 24) & 0xff);
		btCode[1] = (byte) ((sysTime >> 16) & 0xff);
		btCode[2] = (byte) ((sysTime >> 8) & 0xff);
		btCode[3] = (byte) ((sysTime) & 0xff);
		btCode[4] = (byte) ((sysTime >> 24) & 0xff);
		btCode[5] = (byte) ((sysTime >> 16) & 0xff);
		btCode[6] = (byte) ((sysTime >> 8) & 0xff);
		btCode[7] = (byte) ((sysTime) & 0xff);
		// 连续加密两次
		byte[] btCode1 = new byte[8];
		_Encipher(btCode, btCode1);
		byte[] btCode2 = new byte[8];
		_Encipher(btCode1, btCode2);
		// The command carries the twice-enciphered block, while m_btCode keeps the plain block
		// from this call.
		for (int i = 0; i < 8; i++) {
			btCmd[i + 5] = btCode2[i];
			m_btCode[i] = btCode[i];
		}
		return btCmd;
	}

	void _Decipher1(byte[] inBlock, byte[] outBlock) {
		String key = "";
		int keylen = key.length();
		byte[] code = key.getBytes();
		for (int i = 0; i < inBlock.length; i++) {
			outBlock[i] = (byte) (inBlock[i] ^ code[i % keylen]);
		}
	}

	public static int[] K;
	public byte[] m_btCode;
}
