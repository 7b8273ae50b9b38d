package priraTix.mp3;

/**
 * Shared constants of the decoder; DecodeState uses none of them yet.
 */
interface Constants
{
}
