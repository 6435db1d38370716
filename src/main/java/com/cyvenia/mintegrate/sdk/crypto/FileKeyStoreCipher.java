/*
 * Encrypts and decrypts short strings with AES-128 in CBC mode with PKCS5 padding, using one key
 * kept as raw bytes in a file under the app's files directory. The key() method makes that file on
 * its first call and reads it back on every call, so encrypt and decrypt share the same key across
 * restarts. Each encryption draws a new 16-byte IV and writes it in front of the cipher text
 * before Base64 encoding. Decryption splits those first 16 bytes off again.
 */
package com.cyvenia.mintegrate.sdk.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * API 16 and 17, which have no key store for apps: AES with a key kept in a file of the app's
 * private storage, made on first use. The output is the IV followed by the cipher text.
 */
public class FileKeyStoreCipher implements CryptoProvider {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File keyFile;

    public FileKeyStoreCipher(Context context) {
        // Every instance built with the same context points at the same file, so they all use one
        // key.
        keyFile = new File(context.getFilesDir(), "mintegrate.key");
    }

    private synchronized SecretKey key() throws GeneralSecurityException, IOException {
        if (!keyFile.exists()) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            FileOutputStream out = new FileOutputStream(keyFile);
            try {
                out.write(generator.generateKey().getEncoded());
            } finally {
                out.close();
            }
        }
        // The key size comes from the file's length; the 128-bit key written above gives a 16-byte
        // array.
        byte[] key = new byte[(int) keyFile.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(keyFile));
        try {
            in.readFully(key);
        } finally {
            in.close();
        }
        return new SecretKeySpec(key, "AES");
    }

    @Override
    public String encrypt(String data) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call means the same text encrypts to a different string
            // every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] text = cipher.doFinal(data.getBytes(UTF_8));
            // Example: a 5-byte text pads to one 16-byte block, so out holds 16 IV bytes plus 16
            // cipher bytes, 32 in all, which Base64 turns into 44 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + text.length);
            System.arraycopy(text, 0, out, iv.length, text.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    @Override
    public String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 decoded bytes are the IV that encrypt wrote, and the rest is the cipher
            // text.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("decryption failed", e);
        }
    }
}
