/*
 * Holds mutable decoder values as package-visible fields; the constructor allocates three int
 * arrays of length 3 and two of length 4, and everything else starts at zero or null.
 */
package priraTix.mp3;

class DecodeState implements Constants
{
	int gain;
	int sampleCount;
	int height;
	int charValue;
	int nullValue;
	int newValue;
	int tryValue;
	int estimate;
	int caseValue;
	short[] voidValues;
	int byteCount;
	int bandCount;
	int doCount;
	int ifCount;
	int channelCount;
	int depth;
	int index;
	int intValue;

	int[] longBlocks;
	int[] gotoBlocks;
	int[] elseBlocks;
	int[] frameValues;
	int[] forBlocks;

	DecodeState()
	{
		longBlocks = new int[3];
		gotoBlocks = new int[3];
		elseBlocks = new int[3];
		frameValues = new int[4];
		forBlocks = new int[4];
	}
}
