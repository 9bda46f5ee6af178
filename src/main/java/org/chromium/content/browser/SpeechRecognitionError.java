/*
 * Integer codes for speech recognition results: NONE is zero for no error, and the seven failure
 * kinds are numbered one through seven.
 */
package org.chromium.content.browser;

public class SpeechRecognitionError { 
	public static final int NONE        = 0;
	public static final int ABORTED     = 1;
	public static final int AUDIO       = 2;
	public static final int NETWORK     = 3;
	public static final int NOT_ALLOWED = 4;
	public static final int NO_SPEECH   = 5;
	public static final int NO_MATCH    = 6;
	public static final int BAD_GRAMMAR = 7;
}
