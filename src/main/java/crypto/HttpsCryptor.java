package crypto;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * Base of the https key exchange: the RSA public key, the AES session key it wraps,
 * and the Base64 codec that carries both as text.
 */
public abstract class HttpsCryptor {
	protected RSAPublicKey publicKey;
	protected SecretKey secretKey;
	protected boolean debugMode = false;
	protected Base64 base64Codec = new Base64();
}
