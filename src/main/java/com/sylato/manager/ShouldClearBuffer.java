package com.sylato.manager;

/**
 * A signal with no arguments; the implementer decides which buffer to clear and when.
 */
public interface ShouldClearBuffer {
	public void shouldClearBuffer();
}
