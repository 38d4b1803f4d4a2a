/*
 * Base for OpenGL ES 2.0 shader effects that may need several passes. A subclass's loadShaders
 * builds the program, normally through compileProgram. compileProgram compiles and links the
 * shaders, then calls queryLocations. queryLocations lists the active uniforms from GL and finds
 * attributes by scanning the vertex shader source. bind loads the program on first use, then binds
 * textures to units, sets attribute pointers and sets uniforms according to each uniform's
 * semantic. unbind reverses those bindings. retain and release keep a reference count, and
 * deleteGlResources frees the program and any owned textures so the next bind loads them again.
 */
package com.cyvabex.cloud.video;

import android.opengl.GLES10;
import android.opengl.GLES20;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

abstract class ShaderEffect {
	/**
	 * Passed to glUniform1iv, so sampler array element i reads texture unit i; it has 9 entries.
	 */
	private final static int [] TEX_UNIT_INDICES = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	
	/**
	 * bind rejects any pass number at or above this count.
	 */
	protected int passCount = 1;
	/**
	 * 0 means no linked program; bind and ensureProgram call loadShaders while it is 0.
	 */
	private int program = 0;
	private int refCount = 0;
	// negative texture references: layer textures (-4..-2) and the input texture (-1)
	protected final int layerTexRef0 = -4;
	protected final int layerTexRef1 = -3;
	protected final int layerTexRef2 = -2;
	protected final int inputTexRef = -1;	
	/**
	 * Entry i is bound to texture unit i. Positive values are GL texture names owned by this
	 * effect and freed in deleteGlResources.
	 */
	protected int[] textureIds = new int [] { inputTexRef };
	/**
	 * queryLocations checks this map first, before the _mvp and _tex name rules.
	 */
	private final Map<String, Integer> semanticOverrides = new HashMap<String, Integer>();
	
	/**
	 * Keyed by uniform name with any array suffix removed.
	 */
	private Map<String, UniformInfo> uniforms = new HashMap<String, UniformInfo>();
	private Map<String, AttribInfo> attributes = new HashMap<String, AttribInfo>();
	
	int getPassCount() {
		return this.passCount;
	}
	
	/**
	 * Does nothing when there is no program. It disables every attribute array and clears units
	 * 0..textureIds.length-1.
	 */
	void unbind() {
		if (this.program != 0) {
			for (AttribInfo j : this.attributes.values())
				GLES20.glDisableVertexAttribArray(j.location);
			for (int i=0; i<this.textureIds.length; ++i) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			}
			GLES20.glUseProgram(0);
			this.checkGlError("unbind");
		}
	}
	
	/**
	 * Returns false when the pass is out of range, loading fails, or prepareDraw refuses.
	 * glUseProgram must come before the glUniform calls, because those calls apply to the current
	 * program.
	 */
	boolean bind(int pass, int inTex, float[] projection, GLView.Layer layer) {
		if (pass >= this.passCount)
			return false;
		if (this.program == 0 && !this.loadShaders(layer))
			return false;
		GLES20.glUseProgram(this.program);
		this.checkGlError("glUseProgram");
		if (!this.prepareDraw(pass, layer))
			return false;
		// textures
		for (int i=0; i<this.textureIds.length; ++i) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			int texRef = this.textureIds[i];
			if (texRef > 0)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texRef);
			else if (texRef == -1)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTex);
			else
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textures[texRef + 4]);
		}
		// attributes
		for (AttribInfo j : this.attributes.values()) {
			switch (j.kind) {
			case 0:	// vertex positions
				GLES20.glVertexAttribPointer(j.location, 2, GLES20.GL_FLOAT, false, 0, 0);
				break;
			case 1: // texture coordinates
				// 32 bytes is 4 bytes * 2 floats * 4 vertices, so texture coordinates follow the
				// four positions in the same buffer.
				GLES20.glVertexAttribPointer(j.location, 2, GLES20.GL_FLOAT, false, 0, (4/*sizeof(float)*/ * 2 * 4));
				break;
			default:
				ZmfVideo.logError("unknown FxAttriType of vertex attributes:" + j.kind);
				break;
			}
			// The array is enabled even when the kind is unknown and no pointer was set.
			GLES20.glEnableVertexAttribArray(j.location);
		}
		// uniforms
		for (UniformInfo j : this.uniforms.values()) {
			switch (j.semantic) {
			case 0:	// manual value
				switch (j.glType) {
				case GLES20.GL_FLOAT_VEC2:
					// count is the array length, so value must hold count * 2 floats here.
					GLES20.glUniform2fv(j.location, j.count, j.value, 0);
					break;
				case GLES20.GL_FLOAT_VEC3:
					GLES20.glUniform3fv(j.location, j.count, j.value, 0);
					break;
				case GLES20.GL_FLOAT_VEC4:
					GLES20.glUniform4fv(j.location, j.count, j.value, 0);
					break;
				default:
					ZmfVideo.logError("unknown glType of manual uniform:" + j.glType);
					break;
				}
				break;
			case 1:	// MVP matrix
				GLES20.glUniformMatrix4fv(j.location, 1, false, projection, 0);
				break;
			case 2:	// texture samplers
				// A sampler array of count elements gets units 0..count-1.
				GLES20.glUniform1iv(j.location, j.count, TEX_UNIT_INDICES, 0);
				break;
			default:
				ZmfVideo.logError("unknown FxSemantic of uniform:" + j.semantic);
				break;
			}
		}
		return true;
	}
	
	/**
	 * Clears both maps before checking the program, so a failed build leaves them empty. Returns
	 * false when there is no program or a declaration has no ';'.
	 */
	boolean queryLocations(String vs) {
		boolean ret = true;
		int[] outUniformCount = new int[1];
		int[] outSize = new int[1];
		int[] outLengthStorage = new int[1];
		int[] outTypeStorage = new int[1];
		byte[] outNameStorage = new byte[256];
		this.uniforms.clear();
		this.attributes.clear();
		if (this.program == 0)
			return false;
		
		// uniforms
		GLES20.glGetProgramiv(this.program, GLES20.GL_ACTIVE_UNIFORMS, outUniformCount, 0);
		this.checkGlError("glGetProgramiv");
		for (int i=0; i<outUniformCount[0]; ++i) {
			UniformInfo uniform = new UniformInfo();
			outLengthStorage[0] = 0;
			GLES20.glGetActiveUniform(this.program, i, outNameStorage.length, outLengthStorage, 0, outSize, 0, outTypeStorage, 0, outNameStorage, 0);
			this.checkGlError("glGetActiveUniform");
			String uName = "";
			// Uniforms with no name are skipped.
			if (outLengthStorage[0] != 0) {
				uName = new String(outNameStorage, 0, outLengthStorage[0], Charset.forName("UTF8"));
			} else {
				continue;
			}
			// GL may list array elements one by one. The first element registers the base name,
			// and later elements raise its count, so seeing w[3] after w[0] makes the count at
			// least 4.
			int pos = uName.indexOf("[");
			if (pos >= 0) {
				String baseName = uName.substring(0, pos);
				UniformInfo existInfo = this.uniforms.get(baseName);
				if (existInfo != null) {
					// processed
					int end = uName.indexOf("]", pos);
					int idx = Integer.parseInt(uName.substring(pos+1, end));
					if (existInfo.count < idx+1) {
						existInfo.count = idx + 1;
					}
					continue;
				}
				// not processed
				uName = baseName;				
			}
			uniform.location = GLES20.glGetUniformLocation(this.program, uName);
			this.checkGlError("glGetUniformLocation");
			// Uniforms with a negative location are skipped.
			if (uniform.location >= 0) {
				uniform.glType = outTypeStorage[0];
				uniform.count = outSize[0];
				Integer iType = this.semanticOverrides.get(uName);
				if (iType != null) {
					uniform.semantic = iType;
				} else if (uName.equals("_mvp")) {
					uniform.semantic = 1;	// MVP matrix
				} else if (uName.equals("_tex")) {
					uniform.semantic = 2;	// texture samplers
				} else {
					uniform.semantic = 0;	// manual value
					// Manual uniforms take their values from getDefaultValue.
					uniform.value = this.getDefaultValue(uName);
				}
				this.uniforms.put(uName, uniform);
			}
		} // for
		
		// attributes
		int pos = vs.indexOf("attribute");
		if (pos < 0) {
			// When there is no "attribute" keyword, it looks for "in" followed by whitespace, so
			// text such as "main(" is skipped.
			pos = vs.indexOf("in");
			while (pos >= 0 && pos < vs.length() && !Character.isWhitespace(vs.charAt(pos + 2))) {
				pos = vs.indexOf("in", pos + 2);
			}
		}
		while (pos >= 0) {
			// e[0] is the last index before ';'. e[1] is the end index of the token currently
			// being read, or 0 between tokens.
			int [] e = new int [] { vs.indexOf(';', pos) - 1, 0 };	// end(e[0]) cluster(e[1])
			if (e[0] < 0)
				return false;
			AttribInfo attri = new AttribInfo();
			String aName = null;
			// Scans backwards toward the keyword and ends each token at the whitespace before it.
			// In "attribute vec2 aTexCoord;", aTexCoord becomes the name and vec2 gives size 2.
			// The keyword itself is never completed because the scan stops at pos+1.
			for (int s=e[0]; s>pos; --s) {
				if (e[1] > 0) { // Cluster
					if (Character.isWhitespace(vs.charAt(s))) {
						int start = s + 1;
						if (vs.substring(start, start + 3).equals("vec")) {
							attri.size = Integer.parseInt(vs.substring(start + 3, start + 4));
						} 
						else if (aName == null) {	// Name
							aName = vs.substring(start, start + (e[1] - start + 1));
						} else {
							return false;	// unparsable multiple names
						}
						e[1] = 0;
					}
				} else { // Whitespace
					if (!Character.isWhitespace(vs.charAt(s)))
						e[1] = s;
				}
			}
			attri.location = GLES20.glGetAttribLocation(this.program, aName);
			if (attri.location >= 0) {
				// Any name containing "Tex" is treated as texture coordinates, for example
				// aTexCoord; all other names are positions.
				if (aName.indexOf("Tex") >= 0) {
					attri.kind = 1;	// texture coordinates
				} else {
					attri.kind = 0;	// vertex positions
				}
				this.attributes.put(aName, attri);
			}
			// The next search starts after this declaration's ';'.
			pos = vs.indexOf("attribute", e[0] + 1);
			if (pos < 0) {
				pos = vs.indexOf("in", e[0] + 1);
				while (pos >= 0 && pos < vs.length() && !Character.isWhitespace(vs.charAt(pos + 2))) {
					pos = vs.indexOf("in", pos + 2);
				}
			}
		}	// while
		
		return ret;
	}	// queryLocations
	
	/**
	 * Either shader can fail to compile, and then no program is linked. queryLocations still runs
	 * and returns false when program is 0, and its result is what this method returns.
	 */
	boolean compileProgram(String vertexShader, String pixelShader) {
		boolean ret =  true;
		int [] compileStatus = new int [] { 0 };
		int vShader, pShader;
		this.program = 0;
		vShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(vShader, vertexShader);
		GLES20.glCompileShader(vShader);
		GLES20.glGetShaderiv(vShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		if (compileStatus[0] == 0) {
			ZmfVideo.logError("Could not compile vertex shader:" + GLES20.glGetShaderInfoLog(vShader));
			GLES20.glDeleteShader(vShader);
			vShader = 0;	// force to cleanup
		} else {
			this.checkGlError("glCompileShader:vertexShader");
		}
		// fShader
		pShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(pShader, pixelShader);
		GLES20.glCompileShader(pShader);
		GLES20.glGetShaderiv(pShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		if (compileStatus[0] == 0) {
			ZmfVideo.logError("Could not compile pixel shader:" + GLES20.glGetShaderInfoLog(pShader));
			GLES20.glDeleteShader(pShader);
			pShader = 0;	// force cleanup
		} else {
			this.checkGlError("glCompileShader:pixelShader");
		}
		// program
		if (vShader != 0 && pShader != 0) {
			this.program = GLES20.glCreateProgram();
			GLES20.glAttachShader(this.program, vShader);
			this.checkGlError("glAttachShader");
			GLES20.glAttachShader(this.program, pShader);
			this.checkGlError("glAttachShader");
			GLES20.glLinkProgram(this.program);
			GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, compileStatus, 0);
			if (compileStatus[0] != GLES20.GL_TRUE) {
				ZmfVideo.logError("Could not link program:" + GLES20.glGetProgramInfoLog(this.program));
				GLES20.glDeleteProgram(this.program);
				this.program = 0;
			} else {
				this.checkGlError("glLinkProgram");
			}
		}
		// queries
		ret = this.queryLocations(vertexShader);
		// clear
		if (vShader != 0) {
			if (this.program != 0)
				GLES20.glDetachShader(this.program, vShader);
			GLES20.glDeleteShader(vShader);
			this.checkGlError("glDeleteShader:vertexShader");
		}
		if (pShader != 0) {
			if (this.program != 0)
				GLES20.glDetachShader(this.program, pShader);
			GLES20.glDeleteShader(pShader);
			this.checkGlError("glDeleteShader:pixelShader");
		}
		return ret;
	}
	
	/**
	 * GL can hold several error flags at once, so this reads until it gets 0 and logs each error.
	 */
	void checkGlError(String op) {
		for (;;) {
			int error = GLES10.glGetError();
			if (error == 0)
				break;
			ZmfVideo.logError(op + ": glError " + error);
		}
	}
	
	/**
	 * Builds the program ahead of bind; the result of loadShaders is ignored.
	 */
	void ensureProgram(GLView.Layer layer) {
		if (this.program == 0)
			this.loadShaders(layer);
	}
	
	/**
	 * Returns true only when the count drops from 1 to 0. When the count is already 0 it stays
	 * unchanged and the method returns false.
	 */
	boolean release() {
		if (this.refCount > 0)
			return (--this.refCount == 0);
		return false;
	}
	
	ShaderEffect retain() {
		this.refCount++;
		return this;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (this.refCount > 0)
			ZmfVideo.logError("EffexFx unref() missing");
		super.finalize();
	}	
	
	/**
	 * Texture entries are set to 0 after deletion so they are not deleted twice, and a program of
	 * 0 makes the next bind load the shaders again.
	 */
	void deleteGlResources() {
		if (this.program != 0) {
			GLES20.glDeleteProgram(this.program);
			this.program = 0;
			this.checkGlError("glDeleteProgram");
		}
		for (int i=0; i<this.textureIds.length; ++i) {
			if (this.textureIds[i] > 0) {
				GLES10.glDeleteTextures(1, this.textureIds, i);
				this.textureIds[i] = 0;
				this.checkGlError("glDeleteTextures");
			}
		}
	}
	
	/**
	 * Hook run after glUseProgram and before bindings are made; returning false makes bind fail.
	 */
	boolean prepareDraw(int pass, GLView.Layer layer) {
		return true;
	}

	/**
	 * Must leave program nonzero to succeed; compileProgram is the setter shown here.
	 */
	abstract boolean loadShaders(GLView.Layer layer);
	
	/**
	 * Gives initial values for manual uniforms; null by default.
	 */
	float[] getDefaultValue(String uniform) {
		return null;
	}
	
	/**
	 * kind 0 is vertex positions and kind 1 is texture coordinates. size is read from the digit
	 * after "vec".
	 */
	class AttribInfo {
		int location, kind;
		int size;	// vector component count
	}
	
	/**
	 * count is the array length, semantic is 0 manual, 1 MVP or 2 samplers, and glType is the type
	 * GL reports.
	 */
	class UniformInfo {
		int location, count, semantic, glType;
		float[] value;
	}
}
