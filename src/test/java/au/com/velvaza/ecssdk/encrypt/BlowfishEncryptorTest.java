/*
 * Tests the Blowfish path of Encryptor, with the algorithm name matched without regard to case:
 * data round-trips with generated key pairs in both key forms, a different key or truncated data
 * does not give back the original, and bad key texts are refused.
 */
package au.com.velvaza.ecssdk.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * Blowfish as the XML gateway and BPC/WPC ports make it: Encryptor.makeEncryptor from a key text.
 */
public class BlowfishEncryptorTest {
	@Test
	public void generatedKeysRoundTrip() throws Exception {
		byte[] data = "<saprequest>Grüße</saprequest>".getBytes("UTF-8");
		boolean[] hex = {true, false};
		for (int i = 0; i < hex.length; i++) {
			// Each generated pair is split, with the first key encrypting and the second
			// decrypting.
			String[] keys = Encryptor.generateKey("BLOWFISH", 128, hex[i]);
			Encryptor encryptor = Encryptor.makeEncryptor("blowfish", keys[0], hex[i]);
			Encryptor decryptor = Encryptor.makeEncryptor("BLOWFISH", keys[1], hex[i]);
			assertEquals("BLOWFISH", encryptor.getAlgorithmCode());
			byte[] encrypted = encryptor.encrypt(data);
			assertFalse(Arrays.equals(data, encrypted));
			// The ciphertext length is a multiple of Blowfish's 8-byte block.
			assertEquals(0, encrypted.length % 8);
			assertArrayEquals(data, decryptor.decrypt(encrypted));
			// Even empty input must round-trip to an empty array.
			assertArrayEquals(new byte[0], decryptor.decrypt(encryptor.encrypt(new byte[0])));
		}
	}

	@Test
	public void otherKeyOrDamagedDataDoesNotDecrypt() throws Exception {
		Encryptor encryptor = Encryptor.makeEncryptor("BLOWFISH", "secret-key", false);
		// This key differs from the first only in its last character.
		Encryptor other = Encryptor.makeEncryptor("BLOWFISH", "secret-kez", false);
		byte[] data = "0123456789abcdef0123".getBytes("US-ASCII");
		byte[] encrypted = encryptor.encrypt(data);
		byte[] wrong = other.decrypt(encrypted);
		// A wrong key may give null or other bytes, so either result passes.
		assertTrue(wrong == null || !Arrays.equals(data, wrong));
		// Losing one byte breaks the block length, and decrypt must then return null.
		assertEquals(null, encryptor.decrypt(Arrays.copyOf(encrypted, encrypted.length - 1)));
		assertNotNull(encryptor.decrypt(encrypted));
	}

	@Test
	public void badKeysAreRefused() {
		// Each entry pairs a key text with its hex flag, covering empty, too long, odd-length hex
		// and non-hex text.
		String[][] keys = {{"", "false"}, {new String(new char[57]).replace('\0', 'k'), "false"},
			{"", "true"}, {"0102030", "true"}, {"01020304zz", "true"}};
		for (int i = 0; i < keys.length; i++) {
			try {
				Encryptor.makeEncryptor("BLOWFISH", keys[i][0], Boolean.valueOf(keys[i][1]).booleanValue());
				fail("key " + i + " accepted");
			} catch (InvalidEncryptionKeyException expected) {
			}
		}
	}
}
