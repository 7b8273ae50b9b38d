/*
 * Reads an MSB-first bit stream from a slice of a byte array through a 32-bit window in bitBuffer
 * whose top bitsLeft bits are unread. Each read or skip loads two more bytes once bitsLeft drops
 * to 16 or below, so setBuffer, starting from zero, loads four bytes with two skipBits(0) calls.
 * pos is the next byte to load, so the read position is pos*8 - bitsLeft, which the position
 * helpers and rewind derive from.
 */
package priraTix.mp3;

class BitStream
{
	private int bitBuffer;
	private int bitsLeft;

	private byte[] buffer;
	private int pos;
	private int start;
	private int end;

	static void copyState(BitStream to, BitStream from)
	{
		to.bitBuffer = from.bitBuffer;
		to.bitsLeft = from.bitsLeft;
		to.buffer = from.buffer;
		to.pos = from.pos;
		to.start = from.start;
		to.end = from.end;
	}

	/**
	 * Fills the rest of a partly used destination byte, then copies byte by byte; the loop writes
	 * sizeInBits/8 + 1 bytes, so the destination needs room for a whole final byte.
	 */
	static void copyBits(byte[] dst, int dstPos, byte[] src, int srcPos,
			int dstPosInBits, int srcPosInBits, int sizeInBits)
	{
		if (sizeInBits > 0)
		{
			dstPos += dstPosInBits >> 3;
			srcPos += srcPosInBits >> 3;
			dstPosInBits = dstPosInBits & 7;
			srcPosInBits = srcPosInBits & 7;

			if (dstPosInBits != 0)
			{
				// Example: with dstPosInBits 3 and srcPosInBits 5, eight source bits from bit 5
				// are shifted right 3 and joined to the destination's top 3 bits. Five bits were
				// used, so the source moves to bit 2 of its next byte.
				dst[dstPos] = (byte) ((((src[srcPos] & 0xFF) << srcPosInBits | (src[srcPos + 1] & 0xFF) >> 8 - srcPosInBits) & 0xFF) >> dstPosInBits | (dst[dstPos] & 0xFF) >> 8 - dstPosInBits << 8 - dstPosInBits);
				sizeInBits -= 8 - dstPosInBits;
				dstPos++;

				if (srcPosInBits < dstPosInBits)
				{
					srcPosInBits += 8 - dstPosInBits;
				}
				else
				{
					srcPos++;
					srcPosInBits = srcPosInBits + (8 - dstPosInBits) & 7;
				}
			}

			if (srcPosInBits != 0)
			{
				for (int i = 0; i <= sizeInBits >> 3; i++)
				{
					dst[dstPos + i] = (byte) ((src[srcPos + i] & 0xFF) << srcPosInBits | (src[srcPos + i + 1] & 0xFF) >> 8 - srcPosInBits);
				}
			}
			else
			{
				for (int i = 0; i <= sizeInBits >> 3; i++)
				{
					dst[dstPos + i] = src[srcPos + i];
				}
			}
		}
	}

	/**
	 * Returns the whole window, whose top 16 bits are the next 16 stream bits, then moves on 16
	 * bits and loads two bytes below the rest, so bitsLeft is unchanged.
	 */
	int nextWord()
	{
		int currentWord = bitBuffer;

		bitBuffer <<= 16;
		bitBuffer |= (buffer[pos++] & 0xFF) << 40 - bitsLeft;
		bitBuffer |= (buffer[pos++] & 0xFF) << 32 - bitsLeft;

		return currentWord;
	}

	/**
	 * Moves the read point by num bits from where it is. Example: bitsLeft 20 and num -5 give
	 * rewBitsLeft 7, pos goes back 4 bytes, then a reload and a 7-bit skip land 5 bits earlier.
	 */
	void rewind(int num)
	{
		int rewBitsLeft = 32 - bitsLeft + num;

		pos -= 4;
		pos += rewBitsLeft >> 3;
		bitsLeft = 0;
		bitBuffer = 0;

		skipBits(0);
		skipBits(rewBitsLeft & 7);
	}

	void setBuffer(byte[] buffer, int offset, int length)
	{
		this.buffer = buffer;
		pos = offset;
		start = offset;
		end = offset + length;

		bitBuffer = 0;
		bitsLeft = 0;

		skipBits(0);
		skipBits(0);
	}

	void readBitsIntoBytes(byte[] to, int offset, int numBits, int numValues)
	{
		// Zero-bit values are written directly, because readBits(0) would shift by 32, which Java
		// treats as 0, returning the whole window.
		if (numBits == 0)
		{
			for (int i = 0; i < numValues; i++)
			{
				to[offset + i] = 0x00;
			}
		}
		else
			for (int i = 0; i < numValues; i++)
			{
				to[offset + i] = (byte) readBits(numBits);
			}
	}

	void readBitsIntoShorts(short[] to, int offset, int numBits, int numValues)
	{
		if (numBits == 0)
		{
			for (int i = 0; i < numValues; i++)
			{
				to[offset + i] = 0x0000;
			}
		}
		else
			for (int i = 0; i < numValues; i++)
			{
				to[offset + i] = (short) readBits(numBits);
			}
	}

	/**
	 * Rounds the bit position up to a byte index; getBytePosCeil rounds it down.
	 */
	int getBytePos()
	{
		return pos - (bitsLeft >> 3);
	}

	/**
	 * Rebuilds the window from the last four loaded bytes and drops the 32 - bitsLeft bits already
	 * read.
	 */
	void reloadWord()
	{
		bitBuffer = (buffer[pos - 4] & 0xFF) << 24 | (buffer[pos - 3] & 0xFF) << 16 | (buffer[pos - 2] & 0xFF) << 8 | buffer[pos - 1] & 0xFF;
		bitBuffer <<= 32 - bitsLeft;
	}

	int getStart()
	{
		return start;
	}

	/**
	 * The bit read is the sign bit of the returned int.
	 */
	int readBit()
	{
		int value = bitBuffer;

		bitsLeft--;
		bitBuffer <<= 1;

		if (bitsLeft <= 16)
		{
			bitBuffer |= (buffer[pos++] & 0xFF) << 24 - bitsLeft;
			bitBuffer |= (buffer[pos++] & 0xFF) << 16 - bitsLeft;
			bitsLeft += 16;
		}

		return value;
	}

	void skipBits(int skipValue)
	{
		bitsLeft -= skipValue;
		bitBuffer <<= skipValue;

		if (bitsLeft <= 16)
		{
			bitBuffer |= (buffer[pos++] & 0xFF) << 24 - bitsLeft;
			bitBuffer |= (buffer[pos++] & 0xFF) << 16 - bitsLeft;
			bitsLeft += 16;
		}
	}

	byte[] getBuffer()
	{
		return buffer;
	}

	int getBytePosCeil()
	{
		return pos - (bitsLeft + 7 >> 3);
	}

	int peekBits(int numBits)
	{
		return bitBuffer >>> 32 - numBits;
	}

	int bitsRemaining()
	{
		return (end - pos << 3) + bitsLeft;
	}

	int getBitPos()
	{
		return (pos - start << 3) - bitsLeft;
	}

	/**
	 * One refill per call keeps more than 16 bits buffered only for reads of at most 16 bits.
	 */
	int readBits(int numBits)
	{
		int value = bitBuffer >>> 32 - numBits;

		bitsLeft -= numBits;
		bitBuffer <<= numBits;

		if (bitsLeft <= 16)
		{
			bitBuffer |= (buffer[pos++] & 0xFF) << 24 - bitsLeft;
			bitBuffer |= (buffer[pos++] & 0xFF) << 16 - bitsLeft;
			bitsLeft += 16;
		}

		return value;
	}

	/**
	 * Skipping bitsLeft mod 8 bits puts the read point on a byte boundary.
	 */
	void byteAlign()
	{
		skipBits(bitsLeft & 7);
	}

	/**
	 * Bits already read from the current byte.
	 */
	int getPadBits()
	{
		return (32 - bitsLeft) & 7;
	}

	int getEnd()
	{
		return end;
	}
}
