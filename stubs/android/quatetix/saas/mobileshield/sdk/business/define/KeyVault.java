// Stands in for the mobile-shield certificate SDK (quatetix.saas.mobileshield), which no registry serves.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * A user's key pair on the phone: one file per key type and user name in the app's private storage
 * (files/mobileshield), the public key in the clear, the private key (PKCS#8) sealed with AES-GCM under
 * a key derived from the PIN (PBKDF2-HMAC-SHA256), so a wrong PIN fails to open it.
 */
public final class KeyVault {
    static final String WRONG_PIN = "0x00000050";
    static final String NO_KEY = "用户密钥不存在";
    private static final int ROUNDS = 10_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;

    public KeyVault(Context context) {
        dir = new File(context.getFilesDir(), "mobileshield");
    }

    /** Fails with NO_KEY or WRONG_PIN. */
    static final class KeyException extends Exception {
        KeyException(String code) {
            super(code);
        }
    }

    public boolean exists(int keyType, String userTag) {
        return file(keyType, userTag).isFile();
    }

    void save(int keyType, String userTag, String pin, byte[] publicKey, byte[] privateKey) throws Exception {
        byte[] salt = random(16), iv = random(12);
        Properties p = new Properties();
        p.setProperty("pub", Base64.toBase64String(publicKey));
        p.setProperty("salt", Base64.toBase64String(salt));
        p.setProperty("iv", Base64.toBase64String(iv));
        p.setProperty("sealed", Base64.toBase64String(gcm(true, pin, salt, iv, privateKey)));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(keyType, userTag))) {
            p.store(out, null);
        }
    }

    public byte[] publicKey(int keyType, String userTag) throws Exception {
        return Base64.decode(load(keyType, userTag).getProperty("pub"));
    }

    /** The private key (PKCS#8), opened with the PIN. */
    byte[] privateKey(int keyType, String userTag, String pin) throws Exception {
        Properties p = load(keyType, userTag);
        try {
            return gcm(false, pin, Base64.decode(p.getProperty("salt")), Base64.decode(p.getProperty("iv")),
                    Base64.decode(p.getProperty("sealed")));
        } catch (InvalidCipherTextException e) {
            throw new KeyException(WRONG_PIN);
        }
    }

    private Properties load(int keyType, String userTag) throws IOException, KeyException {
        File f = file(keyType, userTag);
        if (!f.isFile()) {
            throw new KeyException(NO_KEY);
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private File file(int keyType, String userTag) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(userTag).getBytes(StandardCharsets.UTF_8));
            return new File(dir, keyType + "_" + Hex.toHexString(h) + ".key");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gcm(boolean seal, String pin, byte[] salt, byte[] iv, byte[] in) throws InvalidCipherTextException {
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        gen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(String.valueOf(pin).toCharArray()), salt, ROUNDS);
        KeyParameter key = (KeyParameter) gen.generateDerivedParameters(256);
        GCMBlockCipher c = (GCMBlockCipher) GCMBlockCipher.newInstance(AESEngine.newInstance());
        c.init(seal, new AEADParameters(key, 128, iv));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        n += c.doFinal(out, n);
        return n == out.length ? out : java.util.Arrays.copyOf(out, n);
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
