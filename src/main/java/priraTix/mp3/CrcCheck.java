/*
 * Computes a 16-bit CRC with polynomial 0x8005, MSB first. The remainder sits in the top half of
 * an int, so the top bit of remainder XOR data decides whether to XOR the polynomial. checkCrc
 * seeds 0xFFFF, feeds the 16 bits of crcInfo.expected and then numBits from the stream, and
 * subtracts crcInfo.adjust. verifyCrc does the same on a private copy of the stream state, leaving
 * the caller's read position unchanged.
 */
package priraTix.mp3;

/* Class to CRC 16 bits */
class CrcCheck
{
	private BitStream bits;

	CrcCheck()
	{
		bits = new BitStream();
	}

	static int crc16Of(int bitBuffer, int crc, int numBits)
	{
		int crc_full = crc << 16;
		int buffer = bitBuffer << (32 - numBits);

		for (int i = 0; i < numBits; i++)
		{
			crc_full = crc_full << 1 ^ (crc_full ^ buffer) >> 31 & 0x80050000;
			buffer <<= 1;
		}

		return crc_full >>> 16;
	}

	static int crcOfBits(BitStream bits, int crc, int numBits)
	{
		int crc_full = crc << 16;

		int i = 0;

		// Example: 20 bits give one 16-bit word, then four single bits.
		for (; i < numBits - 15; i += 16)
		{
			int buffer = bits.nextWord();

			for (int j = 0; j < 16; j++)
			{
				crc_full = crc_full << 1 ^ (crc_full ^ buffer) >> 31 & 0x80050000;
				buffer <<= 1;
			}
		}

		for (; i < numBits; i++)
		{
			crc_full = crc_full << 1 ^ (crc_full ^ bits.readBit()) >> 31
					& 0x80050000;
		}

		return crc_full >>> 16;
	}

	int checkCrc(BitStream bits, CrcInfo crcInfo, int numBits)
	{
		int crc = 0xFFFF;

		crc = crc16Of(crcInfo.expected, crc, 16);
		crc = crcOfBits(bits, crc, numBits);
		crc -= crcInfo.adjust;

		return (crc);
	}

	int verifyCrc(BitStream bits, CrcInfo crcInfo, int numBits)
	{
		BitStream.copyState(this.bits, bits);

		int crc = 0xFFFF;

		crc = crc16Of(crcInfo.expected, crc, 16);
		crc = crcOfBits(this.bits, crc, numBits);
		crc -= crcInfo.adjust;

		return (crc);
	}

	int verifyCrcIfNeeded(BitStream bits, CrcInfo crcInfo, int numBits)
	{
		// Mode 1 skips the check, zeroes adjust and returns 0.
		if (crcInfo.mode == 1)
		{
			crcInfo.adjust = 0;
			return 0;
		}
		else
		{
			return verifyCrc(bits, crcInfo, numBits);
		}
	}
}
