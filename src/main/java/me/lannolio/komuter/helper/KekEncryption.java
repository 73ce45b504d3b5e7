/*
 * Turns a string into Base64 after XOR-ing it with a repeating passphrase, and reverses that:
 * decrypt Base64-decodes first, then applies the same XOR, which undoes itself.
 */
package me.lannolio.komuter.helper;

import android.util.Base64;

import javax.annotation.Nonnull;

public final class KekEncryption {

	@Nonnull
	public static String decrypt(@Nonnull String value, @Nonnull String passphrase) {
		byte[] decoded = Base64.decode(value, Base64.DEFAULT);
		final String base64Decoded = new String(decoded);
		return xor(base64Decoded, passphrase);
	}

	@Nonnull
	public static String encrypt(@Nonnull String value, @Nonnull String passphrase) {
		return new String(Base64.encode(xor(value, passphrase).getBytes(), Base64.DEFAULT));
	}

	@Nonnull
	private static String xor(@Nonnull String value, @Nonnull String passphrase) {
		final char[] chars = value.toCharArray();
		final int charLength = chars.length;
		final char[] passCharArray = passphrase.toCharArray();
		final int passCharLength = passCharArray.length;
		final char[] newString = new char[charLength];
		for (int i = 0; i < charLength; i++) {
			// Passphrase chars repeat by index modulo its length: with a three-char passphrase,
			// value index 4 uses passphrase index 1; 'A' (65) XOR '1' (49) gives 'p' (112).
			newString[i] = (char) (chars[i] ^ passCharArray[i % passCharLength]);
		}
		return new String(newString);
	}
}
