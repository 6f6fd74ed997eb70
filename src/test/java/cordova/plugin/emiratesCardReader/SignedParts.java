package cordova.plugin.emiratesCardReader;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds what the face SDK checks, in the form SDK.initialize and ExecutionFeedback.execute read:
 * "key.iv.payload.signature" (AES-256-CBC under a key that travels in the first part, the payload
 * signed with SHA256withRSA), plus ".publicKey" (Base64 of the PEM) for a configuration.
 * main prints the configurations of examples/scan*.json, signed with a key pair made for them.
 */
public final class SignedParts {
    public final KeyPair keys;

    public SignedParts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** A configuration payload that names BUNDLE_ID and carries LICENSE (a JSON object, or null). */
    public static String configPayload(String bundleId, String license) {
        return "{\"configuartion\":{\"bundleIds\":[\"" + bundleId + "\"],\"imageMaxCount\":1,\"imageMinCount\":1,"
                + "\"licenseUpdatedOn\":\"2025-01-01T00:00:00Z\",\"namespace\":\"example\",\"status\":\"ACTIVE\","
                + "\"updatedOn\":\"2025-01-01T00:00:00Z\",\"videoMaxCount\":1,\"videoMinCount\":1},\"license\":" + license + "}";
    }

    /** key.iv.payload.signature, signed by SIGNER. */
    public String signed(String payload, KeyPair signer) throws Exception {
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(data);
        return b64(key) + "." + b64(iv) + "." + b64(aes.doFinal(data)) + "." + b64(signature.sign());
    }

    public String signed(String payload) throws Exception {
        return signed(payload, keys);
    }

    /** A configuration: the signed payload and this key pair's public key. */
    public String config(String payload, KeyPair signer) throws Exception {
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        return signed(payload, signer) + "." + b64(pem.getBytes(StandardCharsets.US_ASCII));
    }

    public String config(String payload) throws Exception {
        return config(payload, keys);
    }

    public static void main(String[] args) throws Exception {
        SignedParts parts = new SignedParts();
        String payload = configPayload("com.velmevex.cbx", "null");
        System.out.println("verifiable:   " + parts.config(payload));
        System.out.println("unverifiable: " + parts.config(payload, new SignedParts().keys));
    }
}
