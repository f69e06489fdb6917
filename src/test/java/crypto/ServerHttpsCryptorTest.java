/*
 * Round-trips a random 128-bit AES key through RSA key wrapping. The key is wrapped with
 * RSA/ECB/PKCS1Padding under the server's public key and Base64-encoded with the server's own
 * codec. unwrapKey must then restore the same key bytes on the instance that made the key pair,
 * and also on a second instance that has only the exported private key.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

public class ServerHttpsCryptorTest {

	private static String wrap(SecretKey key, ServerHttpsCryptor server) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.WRAP_MODE, server.publicKey);
		return new String(server.base64Codec.encode(cipher.wrap(key)));
	}

	@Test
	public void wrappedKeyComesBackWholeAlsoThroughAnExportedPrivateKey() throws Exception {
		ServerHttpsCryptor server = new ServerHttpsCryptor();
		assertTrue(server.generateKeyPair());
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey aes = generator.generateKey();
		String wrapped = wrap(aes, server);

		server.unwrapKey(wrapped);
		assertArrayEquals(aes.getEncoded(), server.secretKey.getEncoded());

		ServerHttpsCryptor other = new ServerHttpsCryptor();
		assertTrue(other.setPrivateKey(server.getPrivateKey()));
		other.unwrapKey(wrapped);
		assertArrayEquals(aes.getEncoded(), other.secretKey.getEncoded());
	}
}
