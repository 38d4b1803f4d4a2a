/*
 * Mutable holder for two ints, both starting at 0.
 */
package com.cyvabex.cloud.video;

class IntPair
{
	int first = 0;
	int second = 0;
}
