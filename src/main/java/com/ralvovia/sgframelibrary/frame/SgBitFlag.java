/*
 * Tests whether every bit of p_Bits is set in p_Flag: Is(6, 4) is true, Is(6, 5) is false, and
 * p_Bits 0 always passes.
 */
package com.ralvovia.sgframelibrary.frame;

public class SgBitFlag {

	public static boolean Is(int p_Flag, int p_Bits) {
		return (p_Flag & p_Bits) == p_Bits;
	}
}
