/*
 * Stand-in for org.webrtc.videoengine.ViERenderer of the WebRTC video engine: makes the view a call's video is
 * drawn into (a plain SurfaceView; no video is decoded here).
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		// Ignores useOpenGLES2; WebRTC returns an OpenGL ES 2.0 view when asked and supported.
		return new SurfaceView(context);
	}
}
