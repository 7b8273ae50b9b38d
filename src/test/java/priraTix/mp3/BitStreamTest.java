/*
 * Checks BitStream reads, peeks, alignment and rewinding, and CrcCheck's CRC-16 results, on
 * buffers padded past their length.
 */
package priraTix.mp3;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BitStreamTest {
	static BitStream streamOf(byte[] data) {
		BitStream bits = new BitStream();
		// The reader loads two bytes ahead, so the buffer is padded.
		bits.setBuffer(Arrays.copyOf(data, data.length + 8), 0, data.length);
		return bits;
	}

	@Test
	public void readsPeeksAlignsAndRewinds() {
		// 0xA5 is 1010 0101. Four bits give A, and the peek sees 5 without moving. The next bits
		// are 0 and 1, and readBit returns its bit in the top position, hence >>> 31.
		BitStream bits = streamOf(new byte[] { (byte) 0xA5, 0x3C, (byte) 0xF0, 0x0F });
		assertEquals(0xA, bits.readBits(4));
		assertEquals(0x5, bits.peekBits(4));
		assertEquals(4, bits.getBitPos());
		assertEquals(0, bits.readBit() >>> 31);
		assertEquals(1, bits.readBit() >>> 31);
		// Aligning from bit 6 lands on 8. After reading 16 bits, rewind(-16) goes back to 8.
		bits.byteAlign();
		assertEquals(8, bits.getBitPos());
		assertEquals(0x3CF0, bits.readBits(16));
		bits.rewind(-16);
		assertEquals(8, bits.getBitPos());
		assertEquals(0x3C, bits.readBits(8));
	}

	@Test
	public void crc16UsesPolynomial8005() {
		// CRC-16 with polynomial 0x8005 and start 0xFFFF of "123456789" is 0xAEE7; the others were
		// worked out bit by bit apart from this code.
		byte[] data = "123456789".getBytes();
		assertEquals(0xAEE7, CrcCheck.crcOfBits(streamOf(data), 0xFFFF, 72));
		assertEquals(0xEA15, CrcCheck.crcOfBits(streamOf(data), 0xFFFF, 20));

		CrcInfo crcInfo = new CrcInfo();
		crcInfo.expected = 0x1234;
		BitStream bits = streamOf(data);
		// verifyCrc leaves the position at 0, while checkCrc advances it by the bits it covered.
		assertEquals(0xE3E0, new CrcCheck().verifyCrc(bits, crcInfo, 72));
		assertEquals(0, bits.getBitPos());
		assertEquals(0xD1C2, new CrcCheck().checkCrc(bits, crcInfo, 20));
		assertEquals(20, bits.getBitPos());

		crcInfo.mode = 1;
		crcInfo.adjust = 7;
		assertEquals(0, new CrcCheck().verifyCrcIfNeeded(streamOf(data), crcInfo, 72));
		assertEquals(0, crcInfo.adjust);
	}
}
