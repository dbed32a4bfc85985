package com.quanonix.idevicecloud.icloud;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Extractor {
    static final String TAG = "Extractor";

    public static byte[] HexStringToByteArray(String s) {
        try {
            byte b[] = new byte[s.length() / 2];
            for (int i = 0; i < s.length(); i += 2) {
                int v = Integer.parseInt(s.substring(i, i + 2), 16);
                b[i / 2] = (byte) v;
            }
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean Decrypt(String password, String saltString, String inFileName, String outFileName) {
        final int CHUNKSIZE = 64 * 1024;
        boolean ret = false;
        try {
            byte[] password0 = HexStringToByteArray(password);
            byte[] saltString0 = HexStringToByteArray(saltString);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKey secret = new SecretKeySpec(password0, "AES");
            AlgorithmParameterSpec algpspec = new IvParameterSpec(saltString0);
            cipher.init(Cipher.DECRYPT_MODE, secret, algpspec);

            InputStream ins = new FileInputStream(inFileName);
            OutputStream outs = new FileOutputStream(outFileName);
            CipherOutputStream cout = new CipherOutputStream(outs, cipher);
            byte[] data = new byte[CHUNKSIZE];
            int nread;
            while ((nread = ins.read(data)) > 0) {
                cout.write(data, 0, nread);
            }
            cout.close();
            outs.close();
            ins.close();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "Decrypt :" + inFileName + ", e=" + e.toString());
        }

        return ret;
    }


    public static byte[] getSecretKey(byte[] ktdata, char[] userPin, byte[] keysalt, int kIterationCount) {
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            KeySpec ks = new PBEKeySpec(userPin, keysalt, kIterationCount, 256);
            SecretKey secretKey = skf.generateSecret(ks);
            SecretKeySpec key2 = new SecretKeySpec(secretKey.getEncoded(), "AES");

            Cipher cipher = Cipher.getInstance("AESWRAP");
            cipher.init(Cipher.UNWRAP_MODE, key2);
            Key key3 = cipher.unwrap(ktdata, "AES/CBC/PKCS5Padding", Cipher.SECRET_KEY);

            return key3.getEncoded();
        } catch (Exception e) {
            Logger.e(TAG, "getSecretKey err:" + e.toString());
        }
        return null;
    }

    public static byte[] getFinalKey(byte[] clsKey, byte[] privateKey, byte[] iv) {
        try {
            byte[] ephermalPublickey = new byte[32];
            System.arraycopy(clsKey, 36, ephermalPublickey, 0, 32);
            privateKey[31] &= 0x7F;
            privateKey[31] |= 0x40;
            privateKey[0] &= 0xF8;
            byte[] agreement = new byte[32];
            Curve25519.curve(agreement, privateKey, ephermalPublickey);

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] extra = {0x00, 0x00, 0x00, 0x01};
            md.update(extra);
            md.update(agreement);
            md.update(ephermalPublickey);
            md.update(iv);
            byte[] key = new byte[32];
            System.arraycopy(md.digest(), 0, key, 0, 32);
            SecretKeySpec key2 = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AESWRAP");
            cipher.init(Cipher.UNWRAP_MODE, key2);
            byte[] clss = new byte[40];
            System.arraycopy(clsKey, 68, clss, 0, 40);

            Key key3 = cipher.unwrap(clss, "AES/CFB/PKCS5Padding", Cipher.SECRET_KEY);
            byte[] finalkey = key3.getEncoded();
            return finalkey;
        } catch (Exception e) {
            Logger.e(TAG, "getFinalKey err:" + e.toString());
        }
        return null;
    }

    public static String encryptString(String seed, String cleartext)
            throws Exception {
        byte[] rawKey = getRawKey(seed);											// obtain a 16 byte key from the seed
        byte[] result = encrypt(rawKey, cleartext.getBytes());						// encrypt the plain text
        String ret = Utility.bytesToHex(result);									// return it as a hex string
        return ret;
    }

    public static String decryptString(String seed, String encrypted)
            throws Exception {
        byte[] rawKey = getRawKey(seed);											// obtain a 16 byte key from the seed
        byte[] enc = HexStringToByteArray(encrypted);
        byte[] result = decrypt(rawKey, enc);
        String ret = new String(result);
        return ret;
    }

    private static byte[] getRawKey(String seed)
            throws Exception {												// first 16 bytes of the SHA-256 digest of the seed
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] alpha = digest.digest(seed.getBytes());
        byte[] rb = new byte[16];
        System.arraycopy(alpha, 0, rb, 0, 16);

        return rb;																	// return this 16 byte key
    }

    private static byte[] encrypt(byte[] key, byte[] clear)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");					// initializing an AES key
        Cipher cipher = Cipher.getInstance("AES");								// get an instance of cipher
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] key, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");					// the secret key is initialized
        Cipher cipher = Cipher.getInstance("AES");								// get an instance of Cipher
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;														// return the decrypted bytes
    }
}
