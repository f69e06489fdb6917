/*
 * Creates or restores a 2048-bit RSA key pair, exports the private key as Base64 PKCS#8 bytes, and
 * uses that key to unwrap a Base64 string into an AES key stored in the inherited secretKey field.
 * generateKeyPair or setPrivateKey must fill privateKey before unwrapKey runs. When debugMode is
 * set, export, import and unwrapping are skipped.
 */
package crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class ServerHttpsCryptor extends HttpsCryptor {
	private static final int KEYSIZE = 2048; // public key length for https
	private RSAPrivateKey privateKey;

	/**
	 * Returns false only if the platform lacks RSA, and then leaves publicKey and privateKey
	 * unchanged.
	 */
	public boolean generateKeyPair() {
		boolean isSucceed = false;
		// Generate public key and private key
		try {
			KeyPairGenerator pairgen = KeyPairGenerator.getInstance("RSA");
			SecureRandom random = new SecureRandom();
			pairgen.initialize(KEYSIZE, random);
			KeyPair keypair = pairgen.generateKeyPair();
			publicKey = (RSAPublicKey) keypair.getPublic();
			privateKey = (RSAPrivateKey) keypair.getPrivate();
			isSucceed = true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return isSucceed;
	}


	/**
	 * @return the privateKey raw byte array encode by Base64
	 */
	public String getPrivateKey() {
		String result;
		if (debugMode) {
			// In debug mode no key is exported, so callers get null.
			result = null;
		} else {
			byte[] privateKeyArray = privateKey.getEncoded();
			result = new String(base64Codec.encode(privateKeyArray));
		}
		return result;
	}

	public boolean setPrivateKey(String privateKeyArrayBase64Str) {
		boolean isSucceed;
		if (debugMode) {
			// Debug mode reports success without decoding or replacing the key.
			isSucceed = true;
		} else {
			isSucceed = false;
			byte[] privateKeyArray = base64Codec.decode(privateKeyArrayBase64Str.getBytes());
			// Bytes that are not a PKCS#8 RSA key make this return false and keep the previous
			// privateKey.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyArray);
			try {
				KeyFactory kf = KeyFactory.getInstance("RSA");
				privateKey = (RSAPrivateKey) kf.generatePrivate(keySpec);
				isSucceed = true;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			}
		}
		return isSucceed;
	}
	
	public void unwrapKey(String wrappedKey) throws InvalidKeyException {
		if (debugMode) {
		} else {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.UNWRAP_MODE, privateKey);
				// A missing cipher or padding is only printed and leaves secretKey as it was,
				// while an InvalidKeyException from a null or wrong key reaches the caller.
				secretKey = (SecretKey) cipher.unwrap(base64Codec.decode(wrappedKey.getBytes()), "AES", Cipher.SECRET_KEY);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}
	}
}
