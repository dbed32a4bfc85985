/*
 * Stand-in for the maker's config-updater Encrypter, which no registry serves and whose format is
 * unknown. It decrypts one format of its own choosing: the file that
 *   openssl enc -aes-256-cbc -pbkdf2 -iter 10000 -md sha256 -pass pass:datatransfer-standin
 * writes, i.e. "Salted__", an 8-byte salt, then AES-256-CBC (PKCS#5 padding) ciphertext whose key
 * and IV are the 48 bytes PBKDF2-HMAC-SHA256(password, salt, 10000) gives. A file in any other
 * format, or with another password, makes decrypt throw.
 */
package com.teltario.configupdater.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {
    private static final String PASSWORD = "datatransfer-standin";
    private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT_LENGTH = 8;
    private static final int ITERATIONS = 10000;

    /**
     * Decrypts in into out (replacing out). Throws when in is not in this stand-in's format.
     */
    public void decrypt(File in, File out) throws Exception {
        byte[] data = readAll(in);
        int headerLength = MAGIC.length + SALT_LENGTH;
        if (data.length <= headerLength
                || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            throw new IOException("not an encrypted config file: " + in);
        }
        byte[] salt = Arrays.copyOfRange(data, MAGIC.length, headerLength);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] keyAndIv = factory.generateSecret(
                new PBEKeySpec(PASSWORD.toCharArray(), salt, ITERATIONS, 48 * 8)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"),
                new IvParameterSpec(keyAndIv, 32, 16));
        byte[] plain = cipher.doFinal(data, headerLength, data.length - headerLength);

        try (OutputStream os = new FileOutputStream(out)) {
            os.write(plain);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            return bos.toByteArray();
        }
    }
}
