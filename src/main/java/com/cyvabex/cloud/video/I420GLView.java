/*
 * Draws I420 video frames with fixed-function OpenGL ES 1.x. drawLayer converts a layer's I420
 * frame into an RGBA scratch buffer, recreates the layer's single texture when asked, and copies
 * the converted pixels into it. uploadLayer then draws that texture as a four-vertex triangle
 * strip using the view's matrix. onSurfaceCreated drops old GL resources and marks the surface
 * ready. onSurfaceChanged sets the viewport, a -1..1 orthographic projection and the client state,
 * then calls updateTextureSizes. The effect, location and match hooks all return -1.
 */
package com.cyvabex.cloud.video;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

class I420GLView extends GLView implements GLSurfaceView.Renderer {
	
	/**
	 * Uses an RGB565 surface with no alpha, depth or stencil, and redraws only when a render is
	 * requested.
	 */
	public I420GLView(Context context) {
		super(context);
		// disable depth buffer and alpha buffer
		this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		this.setRenderer(this);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Any of the three steps can run alone, but the bind step reads layer.textures[0], so a
	 * texture must already exist. A failed allocation or conversion returns before the texture
	 * steps run.
	 */
	@Override
	void drawLayer(GLView.Layer layer, boolean dataModified, boolean createTexture, boolean shouldBind) {
		if (dataModified) {
			// update
			int scratchBufferSize = layer.sourceWidth * layer.sourceHeight * 4;	// RGBA*4 due to RGBA8888
			// The buffer is reallocated only when it is too small, so smaller frames reuse the
			// larger buffer.
			if (layer.scratchBuffer == null || layer.scratchBuffer.capacity() < scratchBufferSize)  {
				try {
					// A direct buffer in native order, as the GL upload calls require.
					layer.scratchBuffer = ByteBuffer.allocateDirect(scratchBufferSize).order(ByteOrder.nativeOrder());
				} catch (Throwable thr) {
					ZmfVideo.logError("Failed to allocateDirect()");
					return;
				}
			}
			// A nonzero result counts as failure, and nothing is uploaded for this call.
			if (ZmfVideo.convertFromI420(layer.scratchBuffer, 4, layer.frameBuffer, layer.sourceWidth,
					layer.sourceHeight) != 0) {
				ZmfVideo.logError("convert failed");
				return;
			}
		} // if frameChanged
		
		if (createTexture) {
			// The old texture is deleted first so that recreating it does not leak GL texture
			// names.
			if (layer.textures != null)
				GLES10.glDeleteTextures(layer.textures.length, layer.textures, 0);
			layer.textures = new int[1];
			GLES10.glGenTextures(layer.textures.length, layer.textures, 0);
			this.checkGlError("glGenTextures");
			GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
			GLES10.glBindTexture(GLES11.GL_TEXTURE_2D, layer.textures[0]);
			GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			// This only allocates textureWidth x textureHeight storage, with null data; the pixels
			// are filled in later by glTexSubImage2D.
			GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, layer.textureWidth, layer.textureHeight, 0,
					GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, null);
		}
		
		if (shouldBind) {
			GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
			GLES10.glBindTexture(GLES11.GL_TEXTURE_2D, layer.textures[0]);
			// Only the lastWidth x lastHeight region is replaced. position(0) rewinds the buffer
			// so GL reads from the first byte.
			GLES10.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, layer.lastWidth, layer.lastHeight,
					GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, layer.scratchBuffer.position(0));
			this.checkGlError("glTexSubImage2D");
		}
	}

	/**
	 * The integer pointer offsets refer to the currently bound vertex buffer: positions start at
	 * byte 0 and texture coordinates at byte 32, after 4 vertices * 2 floats * 4 bytes.
	 */
	@Override
	void uploadLayer(GLView.Layer layer) {
		GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
		GLES10.glBindTexture(GLES11.GL_TEXTURE_2D, layer.textures[0]);
		GLES10.glLoadMatrixf(this.matrix, 0);
		GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
		GLES11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 32);
		GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		this.checkGlError("glDrawArrays");
	}

	/**
	 * The -1..1 orthographic box matches the quad's normalized vertex coordinates.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Set up for rendering
		GLES10.glViewport(0, 0, width, height);
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		GLES10.glMatrixMode(GL10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(-1.0f, +1.0f, -1.0f, +1.0f, 0.0f, +1.0f);
		GLES10.glMatrixMode(GL10.GL_MODELVIEW);

		GLES10.glEnable(GL10.GL_TEXTURE_2D);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		this.checkGlError("glEnableClientState");
		
		this.updateTextureSizes();
	}

	/**
	 * Any resources from an earlier context are released, because a newly created surface may have
	 * a fresh GL context.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.releaseGlResources();
		this.surfaceReady = true;
	}
	
	@Override
	public int videoRenderEffect(String effect, int len, JSONObject rdo, Object[] render) {
		return -1;
	}

	@Override
	public int videoRenderGetLocation(String params, float[] location) {
		return -1;
	}

	@Override
	public int videoRenderMatch(String params, int len, JSONObject rdo, Object[] render) {
		return -1;
	}
}	// class I420GLView
