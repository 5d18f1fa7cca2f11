/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under a hex key. A random IV is placed
 * before the ciphertext and the whole is written as Base64; decrypt splits the IV back off and
 * reverses the steps.
 */
package crypto;

import com.badlogic.gdx.utils.Base64Coder;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC over Base64 text with a hex key: how the local leaderboards are stored.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /**
     * Each pair of hex digits gives one byte, and an odd last digit is ignored; "ff" gives 255,
     * which byteValue turns into -1.
     */
    public static byte[] hexToBytes(String s) {
        byte[] result = new byte[(s.length() / 2)];
        for (int i = 0; i < result.length; i++) {
            int index = i * 2;
            result[i] = Integer.valueOf(s.substring(index, index + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * Expects Base64 of one IV block followed by the ciphertext, the layout encrypt produces.
     * The key is hex: 32 characters give 16 bytes.
     */
    public static String decrypt(String key, String encrypted) {
        byte[] keyBytes = hexToBytes(key);
        byte[] encryptedBytes = Base64Coder.decode(encrypted);
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blocksize = instance.getBlockSize();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            // The first block, 16 bytes for AES, is the IV and the rest is ciphertext; data
            // shorter than one block makes arraycopy throw.
            byte[] iv = new byte[blocksize];
            System.arraycopy(encryptedBytes, 0, iv, 0, blocksize);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            byte[] cipherText = new byte[(encryptedBytes.length - blocksize)];
            System.arraycopy(encryptedBytes, blocksize, cipherText, 0, cipherText.length);
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new String(instance.doFinal(cipherText), Charset.forName("UTF-8"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            // A key that AES does not take, for instance not 32, 48 or 64 hex digits, ends up
            // here.
            throw new IllegalArgumentException("key argument does not contain a valid AES key");
        } catch (BadPaddingException unused) {
            // A wrong key or damaged data that fails the padding check returns null rather than
            // throwing, so callers must handle null.
            return null;
        } catch (GeneralSecurityException e2) {
            e2.printStackTrace();
            throw new IllegalStateException("Unexpected exception during decryption", e2);
        }
    }

    public static String encrypt(String key, String data) {
        byte[] keyBytes = hexToBytes(key);
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            int blocksize = instance.getBlockSize();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            byte[] iv = new byte[blocksize];
            // A fresh IV on each call makes the same text encrypt differently each time; decrypt
            // reads the IV back from the first block.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(iv);
            instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            byte[] doFinal = instance.doFinal(bytes);
            // IV first, then ciphertext: 5 bytes of text pad to 16, giving 32 bytes in all and 44
            // Base64 characters.
            byte[] output = new byte[(doFinal.length + blocksize)];
            System.arraycopy(iv, 0, output, 0, blocksize);
            System.arraycopy(doFinal, 0, output, blocksize, doFinal.length);
            return new String(Base64Coder.encode(output));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("key argument does not contain a valid AES key");
        } catch (GeneralSecurityException e2) {
            e2.printStackTrace();
            throw new IllegalStateException("Unexpected exception during encryption", e2);
        }
    }
}
