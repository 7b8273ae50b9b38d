/*
 * Plain field holder with no methods; package code sets and reads these fields directly.
 */
package priraTix.mp3;

/**
 * CRC state of one frame: the CRC word read from the stream, the adjustment subtracted from the
 * computed value, and the mode (1 skips the check).
 */
class CrcInfo
{
	int expected;
	int adjust;
	int mode;
}
