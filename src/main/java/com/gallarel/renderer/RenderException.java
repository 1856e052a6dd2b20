/*
 * Unchecked exception for renderer failures; each constructor passes its message, cause or both
 * straight to RuntimeException.
 */
package com.gallarel.renderer;

/**
 * Runtime exception thrown from the renderer.
 */
public class RenderException extends RuntimeException {
	public RenderException(String message) {
		super(message);
	}
	
	public RenderException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public RenderException(Throwable cause) {
		super(cause);
	}
}
