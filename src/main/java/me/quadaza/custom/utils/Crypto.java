/*
 * Lazily created single instance that encrypts and decrypts strings and bytes with
 * AES/CBC/PKCS5Padding. init must run first: it derives the key from an MD5 hash of the app's
 * first signing certificate and sets up the one shared cipher. If init fails, cipher stays null
 * and later calls throw NullPointerException. Encrypted text is the hex IV followed by the hex
 * ciphertext. The encode and decode methods all re-initialize the shared cipher under the instance
 * lock. Strings are converted with the platform default charset in both directions.
 */
package me.quadaza.custom.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	private static Crypto instance = null;
	private Context context;

	private Cipher cipher = null;
	private SecretKeySpec key = null;
	private byte[] ivBytes = null;

	public static void init (Context cnt) {
		Crypto.getInstance().initInstance(cnt);
	}

	public static Crypto getInstance () {
		if (instance == null) {
			instance = new Crypto();
		}
		return instance;
	}

	public static String hex (byte[] bytes) {
		BigInteger bi = new BigInteger(1, bytes);
		// A width of two digits per byte keeps leading zero bytes; e.g. {0x0A, 0xFF} gives "0AFF".
		return String.format("%0" + (bytes.length << 1) + "X", bi);
	}

	public static byte[] hexStringToByteArray (String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// Reads two characters per byte, so an odd-length string throws
		// StringIndexOutOfBoundsException; e.g. "0aff" gives {0x0A, (byte) 0xFF}.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte)
					((Character.digit(s.charAt(i), 16) << 4)
							+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	private synchronized void initInstance (Context cnt) {
		context = cnt;
		try {
			// MD5 yields 16 bytes, so the key is AES-128.
			key = new SecretKeySpec(createKey(), "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV buffer matches the 16-byte AES block.
			ivBytes = new byte[cipher.getBlockSize()];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void printKey () {
		try {
			// Logs the derived key as hex at error level.
			Log.e(this.getClass().getSimpleName(), hex(createKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] createKey () throws NoSuchAlgorithmException, PackageManager.NameNotFoundException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
		return md.digest();
	}

	public final synchronized String[] encode (String... b) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NullPointerException {
		String[] ret = new String[b.length];
		int i = 0;
		// One random IV serves every string in this call, because doFinal returns the cipher to
		// its initialized state; each output still carries that IV in front.
		new SecureRandom().nextBytes(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
		for (String res : b) {
			ret[i++] = hex(ivBytes) + hex(cipher.doFinal(res.getBytes()));
		}
		return ret;
	}

	public final synchronized String[] decode (String... b) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NullPointerException {
		String[] ret = new String[b.length];
		int i = 0;
		for (String res : b) {
			byte[] tmp = hexStringToByteArray(res);
			// The first block of each input is its IV, and the rest is the ciphertext.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(tmp, cipher.getBlockSize())));
			ret[i++] = new String(cipher.doFinal(Arrays.copyOfRange(tmp, cipher.getBlockSize(), tmp.length)));
		}
		return ret;
	}

	public final synchronized String encode (String value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		new SecureRandom().nextBytes(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
		// E.g. a 5-byte string pads to one 16-byte block, giving 32 hex IV digits plus 32
		// ciphertext digits.
		return (hex(ivBytes) + hex(cipher.doFinal(value.getBytes())));
	}

	public final synchronized String encodeWithoutIv (String value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// A zero IV makes the output the same for the same input, and the output carries no IV
		// prefix; decodeWithoutIv reverses it.
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return hex(cipher.doFinal(value.getBytes()));
	}

	public final synchronized byte[] encode (byte[] value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		new SecureRandom().nextBytes(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
		// Returns raw bytes, IV first and then ciphertext, by round-tripping through hex.
		return hexStringToByteArray(hex(ivBytes) + hex(cipher.doFinal(value)));
	}

	public final synchronized String decodeWithoutIv (String value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return new String(decode(hexStringToByteArray(value), false));
	}

	public final synchronized String decode (String value) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return new String(decode(hexStringToByteArray(value), true));
	}

	public final synchronized byte[] decode (byte[] value, boolean withIv) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] result;

		if (withIv) {
			// Also overwrites the shared ivBytes; the encode methods draw a fresh random IV
			// anyway.
			ivBytes = Arrays.copyOf(value, cipher.getBlockSize());
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
			result = cipher.doFinal(Arrays.copyOfRange(value, cipher.getBlockSize(), value.length));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			result = cipher.doFinal(value);
		}
		return result;
	}
}
