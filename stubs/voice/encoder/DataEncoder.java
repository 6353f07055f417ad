/*
 * Stand-in for DataEncoder of the sound-wave Wi-Fi setup SDK (libvoiceRecog, not on Maven Central): turns the text
 * to send into the symbol string VoicePlayer plays, one hexadecimal digit (0-f) per half byte of its UTF-8 bytes.
 */
package voice.encoder;

import java.nio.charset.Charset;

public class DataEncoder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encodeString(String text) {
		if (text == null) {
			return "";
		}
		byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
		StringBuilder symbols = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			symbols.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return symbols.toString();
	}
}
