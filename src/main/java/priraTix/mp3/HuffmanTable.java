/*
 * Groups a Huffman table's code lengths and tree arrays with two type numbers, narrowing the type
 * numbers to bytes and storing the array references as given.
 */
package priraTix.mp3;

class HuffmanTable
{
	byte[] codeLengths;
	byte[][] treeCodes;
	byte[][] treeLengths;
	byte majorType;
	byte minorType;

	HuffmanTable(int majorType, int minorType, byte[] codeLengths, byte[][] treeCodes,
			byte[][] treeLengths)
	{
		this.majorType = (byte) majorType;
		this.minorType = (byte) minorType;
		this.codeLengths = codeLengths;
		this.treeCodes = treeCodes;
		this.treeLengths = treeLengths;
	}
}
