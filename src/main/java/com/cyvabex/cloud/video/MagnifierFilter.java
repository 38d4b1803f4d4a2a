/*
 * Draws a YUV layer from three single-channel textures, enlarging a circular region around a
 * chosen center and converting each sample to RGB. loadShaders compiles the program once per layer
 * setup. prepareDraw turns the layer's named effect parameters into three uniform arrays, and
 * getDefaultValue returns those same arrays by uniform name. Values written for one frame persist
 * in the fields until a later frame overwrites them.
 */
package com.cyvabex.cloud.video;

class MagnifierFilter extends ShaderEffect
{
	/**
	 * Center x, center y, radius in texture pixels and zoom factor; each keeps its last value when
	 * the layer does not supply that parameter.
	 */
	float[] magnifierParams = {0.2f, 0.2f, 0.2f, 2};
	/**
	 * Texture width and height, then the layer's ratioX and ratioY, which the shader uses as the
	 * bounds for zoomed samples.
	 */
	float[] layerRect = new float[4];
	float[] offsets = {0, 0, 0, 0};

	MagnifierFilter() 
	{
		textureIds = new int[] {
			-4, -3, -2
		};
	}

	@Override
	float[] getDefaultValue(String uniform)
	{
		// Chosen by the second character of the name: 't' as in _texSize, 'o' as in _off, and any
		// other name gets magnifierParams.
		if (uniform.charAt(1) == 't') {
			return layerRect;
		}
		if (uniform.charAt(1) == 'o') {
			return offsets;
		}
		return magnifierParams;
	}

	@Override
	boolean loadShaders(GLView.Layer l)
	{
		layerRect[0] = l.textureWidth;
		layerRect[1] = l.textureHeight;

		final String vertexShader = 
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"uniform mat4 _mvp;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = _mvp*aPosition;\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}";

		// A fragment is zoomed when its pixel distance from the center is under the radius, or
		// everywhere once the radius reaches the texture width. Its sample point moves toward the
		// center by the zoom factor, e.g. zoom 2 halves the distance, then shifts by _off. Samples
		// outside 0.._texSize.zw become transparent black.
		final String fragmentShader = 
			"precision mediump float;" +
			"uniform sampler2D _tex[3];" +
			"uniform vec4 _param;" + // center-xy, radius, zoom
			"uniform vec4 _texSize;" +  // texture-w/h layer-w/h
			"uniform vec2 _off;" +  // move layer
			"varying vec2 vTextureCoord;" +
			"vec2 getZoomPosition(){" + 
				"   return _param.xy + (vTextureCoord - _param.xy) / _param.w;" +
				"}" +
			"float getDistance(){" + 
				"   vec2 delta = (vTextureCoord - _param.xy)*_texSize.xy;" +
				"   return sqrt(dot(delta, delta));" +
				"}" +
			"float getYUV(int i, vec2 txl, float r, float g, float b, float a) {" +
				"   float data_00 = texture2D(_tex[i], txl/_texSize.xy).r;" +
				"   float data_01 = texture2D(_tex[i], vec2(txl.x,txl.y+1.0)/_texSize.xy).r;" +
				"   float data_10 = texture2D(_tex[i], vec2(txl.x+1.0,txl.y)/_texSize.xy).r;" +
				"   float data_11 = texture2D(_tex[i], vec2(txl.x+1.0,txl.y+1.0)/_texSize.xy).r;" +
				"   return r * data_00 + g * data_01 + b * data_10 + a * data_11;" +
				"}" +
			"void main(void) {" +
			"  float r,g,b,a, y,u,v;" +
			"  vec2 txl = vTextureCoord;" +
			"  if (_param.z >= _texSize.x || getDistance() < _param.z){" + // zoomed area
				"     txl = getZoomPosition()+_off;" +
				"     if (txl.x <= 0.0 || txl.y <= 0.0 || txl.x >= _texSize.z || txl.y >= _texSize.w) {" + // out of bounds
					"       gl_FragColor = vec4(0.0);" +
					"       return;" +
					"     }" +
				"  }" +
			"  y=texture2D(_tex[0],txl).r;" +
			"  u=texture2D(_tex[1],txl).r;" +
			"  v=texture2D(_tex[2],txl).r;" +
			"  y=1.1643*(y-0.0625);" +
			"  u=u-0.5;" +
			"  v=v-0.5;" +
			"  r=y+1.5958*v;" +
			"  g=y-0.39173*u-0.81290*v;" +
			"  b=y+2.017*u;" +
			"  gl_FragColor=vec4(r,g,b,1.0);" +
			"}";

		boolean ok = compileProgram(vertexShader, fragmentShader);
		if (!ok) {
			ZmfVideo.logError("can't load magnifier shader");
		}
		return ok;
	}

	@Override
	boolean prepareDraw(int pass, GLView.Layer l)
	{
		EffectGroup effects = l.effects;
		// x and y are the visible extent in texture coordinates, the ratio minus the offset on
		// both sides; r is the shorter side of that extent in texture pixels, e.g. a 640x480
		// texture with ratio 1 and no offset gives r = 480, so radius 0.5 becomes 240.
		float x = l.ratioX - l.offsetX*2, y = l.ratioY - 2*l.offsetY;
		float r = Math.min(l.textureWidth*x, l.textureHeight*y);
		layerRect[0] = l.textureWidth;
		layerRect[1] = l.textureHeight;
		layerRect[2] = l.ratioX;
		layerRect[3] = l.ratioY;

		// Parameters are fractions of the visible extent: the center is measured from the offset,
		// the radius is scaled by r, and dx and dy are negated before being stored.
		for (int i = 0; i < effects.effectCount; i++) {
			if (effects.paramNames[i].equals("x")) {
				magnifierParams[0] = l.offsetX + effects.floatParams[i]*x;
				// For a mirrored layer the center x is reflected across ratioX.
				if (l.flipFlags == 1) { // mirror
					magnifierParams[0] = l.ratioX - magnifierParams[0];
				}
			} else if (effects.paramNames[i].equals("y")) {
				magnifierParams[1] = l.offsetY + effects.floatParams[i]*y;
			} else if (effects.paramNames[i].equals("radius")) {
				magnifierParams[2] = effects.floatParams[i]*r;
			} else if (effects.paramNames[i].equals("zoom")) {
				magnifierParams[3] = effects.floatParams[i];
			} else if (effects.paramNames[i].equals("dx")) {
				offsets[0] = -effects.floatParams[i]*x;
			} else if (effects.paramNames[i].equals("dy")) {
				offsets[1] = -effects.floatParams[i]*y;
			}
		}

        return true;
	}
}
