/*
 * Plain holder for an array of shader effects, their count, and parallel parameter-name, float and
 * object arrays.
 */
package com.cyvabex.cloud.video;

class EffectGroup {
	ShaderEffect[] effects = null;
	int effectCount = 0;
	String[] paramNames = null;
	float[] floatParams = null;
	Object[] objectParams = null;
};
