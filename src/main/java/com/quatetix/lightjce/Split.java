/*
 * Exposes native split-key and split-asymmetric operations, passing Java objects to them by their
 * native handles. Key-side methods pass Key.getPtrKeyRef() and cipher-side methods pass
 * PubCipher.getPtrPubRef(), so they act on the same contexts those classes own. initKeySplit and
 * doSetting prepare a key context, the genkey, set and get wrappers move key material in and out
 * of it, and initPubciph binds a key handle to a cipher handle. The sign and decrypt wrappers come
 * in client, server and combine forms for the tdx, gmj and ths names. Apart from doSetting and the
 * handle checks, native results are returned unchanged for the caller to interpret.
 */
package com.quatetix.lightjce;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class Split {

    /**
     * The handle value meaning no native context; checkKey and checkPub compare handles against
     * it.
     */
    private final static int NULL = 0;

    /************ Split Key Part **************/
    public native int WRP_KEY_SPLIT_key_len(long key, int type);

    /**
     * These native entry points are public and take raw handles, so they can be called directly,
     * outside the handle checks in the wrappers below.
     */
    public native int WRP_KEY_SPLIT_init(long key, int type);

    public native int WRP_KEY_SPLIT_ctrl(long key, int type, byte[] data);

    public native byte[] WRP_KEY_SPLIT_genkey_client(long key, int type);

    public native byte[] WRP_KEY_SPLIT_genkey_server(long key, int type);

    public native int WRP_KEY_SPLIT_set_key_client(long key, byte[] data, int type);

    public native int WRP_KEY_SPLIT_set_key_server(long key, byte[] data, int type);

    public native byte[] WRP_KEY_SPLIT_get_key_client(long key, byte[] data, int type);

    public native byte[] WRP_KEY_SPLIT_get_key_server(long key, byte[] data, int type);

    public native int WRP_KEY_SPLIT_get_uid(long key);

    public native int WRP_KEY_SPLIT_check_key_client(long key, byte[] data, int type);

    public native int WRP_KEY_SPLIT_check_key_server(long key, byte[] data, int type);


    /************ Split Asymm Part **************/
    public native int WRP_PUBCIPH_SPLIT_init(long key, long pub);

    public native int WRP_PUBCIPH_SPLIT_ctrl(long pub, int type, byte[] data);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_client_tdx(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_server_tdx(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_client_gmj(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_server_gmj(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_combine(long pub, byte[] first, byte[] second);

    public native int WRP_PUBCIPH_SPLIT_verify(long pub, byte[] sign, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_encrypt(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_server(long pub, byte[] first, byte[] sencond, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_client(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_combine(long pub, byte[] first, byte[] second, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_server_ths(long pub, byte[] first, byte[] hash);

    public native byte[] WRP_PUBCIPH_SPLIT_sign_client_ths(long pub, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_server_ths(long pub, byte[] first, byte[] hash);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_client_ths(long pub, byte[] first, byte[] second);

    public native byte[] WRP_PUBCIPH_SPLIT_decrypt_combine_ths(long pub, byte[] first, byte[] data, byte[] left, byte[] right);

    /************ Split Digest Part **************/
    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doSign_client_tdx(long pub, long key, byte[] hash, byte[] out);

    public native int WRP_PUBCIPH_SPLIT_DIGEST_doFinal_verify(long pub, byte[] hash);

    public native int WRP_PUBCIPH_SPLIT_DIGEST_doVerify(long pub, long key, byte[] sign, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doSign_client_gmj(long pub, long key, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doSign_client_ths(long pub, long key, byte[] hash, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_client_tdx(long pub, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_server_tdx(long pub, byte[] first, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_client_gmj(long pub, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_server_gmj(long pub, byte[] first, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_client_ths(long pub, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_server_ths(long pub, byte[] first, byte[] out);

    public native byte[] WRP_PUBCIPH_SPLIT_DIGEST_doFinal_sign_combine(long pub, byte[] first, byte[] out);

    /**
     * Passes the key handle straight through without checkKey and returns the native bytes as they
     * are.
     */
    public byte[] genkeyClient(Key obj, int type) {
        return (this.WRP_KEY_SPLIT_genkey_client(obj.getPtrKeyRef(), type));
    }

    public byte[] genkeyServer(Key obj, int type) {
        return (this.WRP_KEY_SPLIT_genkey_server(obj.getPtrKeyRef(), type));
    }

    /**
     * First rejects a zero key handle with IOException. ParseParam.parseKeyMode then turns mode
     * into codes, and only the first code is used as the split type. An unknown mode propagates as
     * NoSuchAlgorithmException, and the native status is returned rather than thrown.
     */
    public int initKeySplit(Key key, String mode) throws NoSuchAlgorithmException, IOException {
        checkKey(key);
        int[] m;
        try {
            m = ParseParam.parseKeyMode(mode);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        }

        int ret = WRP_KEY_SPLIT_init(key.getPtrKeyRef(), m[0]);
        return ret;
    }

    /**
     * Takes raw handles rather than objects, so neither is checked against NULL. The key handle
     * comes first, then the cipher handle.
     */
    public int initPubciph(long key, long pubobj) {
        return (WRP_PUBCIPH_SPLIT_init(key, pubobj));
    }

    private void checkKey(Key key) throws IOException {
        if (key.getPtrKeyRef() == NULL) {
            throw new IOException("Err construct failed");
        }
    }

    /**
     * Unlike the other wrappers, a nonzero native status here becomes an exception carrying the
     * status in hex, so a normal return is always 0.
     */
    public int doSetting(Key key, int flag, byte[] data) throws Exception {
        int ret = WRP_KEY_SPLIT_ctrl(key.getPtrKeyRef(), flag, data);
        if (ret != 0) {
            throw new Exception("Err ctrl Setting:" + Integer.toHexString(ret));
        }
        return ret;
    }

    /**
     * No handle check; the native status is returned for the caller to test.
     */
    public int setKeyServer(Key obj, byte[] data, int type) {
        return (this.WRP_KEY_SPLIT_set_key_server(obj.getPtrKeyRef(), data, type));
    }

    public byte[] getKeyServer(Key obj, byte[] data, int type) {
        return (this.WRP_KEY_SPLIT_get_key_server(obj.getPtrKeyRef(), data, type));
    }

    /**
     * A released PubCipher has handle 0 and is rejected here with IOException before any native
     * call.
     */
    private void checkPub(PubCipher obj) throws IOException {
        if (obj.getPtrPubRef() == NULL) {
            throw new IOException("Err construct failed");
        }
    }

    /**
     * The handle is checked first, so a released or unconstructed key fails with IOException
     * instead of reaching native code.
     */
    public int setKeyClient(Key obj, byte[] data, int type) throws IOException {
        checkKey(obj);
        return (this.WRP_KEY_SPLIT_set_key_client(obj.getPtrKeyRef(), data, type));

    }

    public byte[] getKeyClient(Key obj, byte[] data, int type) throws IOException {
        checkKey(obj);
        return (this.WRP_KEY_SPLIT_get_key_client(obj.getPtrKeyRef(), data, type));
    }


    public byte[] signClientTDX(PubCipher obj, byte[] hash, byte[] out) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_client_tdx(obj.getPtrPubRef(), hash, out));
    }

    /**
     * The arguments are forwarded in the order given to the native method's second and third
     * parameters.
     */
    public byte[] signServerTDX(PubCipher obj, byte[] primary, byte[] hash) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_server_tdx(obj.getPtrPubRef(), primary, hash));
    }

    public byte[] signClientGMJ(PubCipher obj, byte[] hash, byte[] out) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_client_gmj(obj.getPtrPubRef(), hash, out));
    }

    public byte[] signServerGMJ(PubCipher obj, byte[] primary, byte[] hash) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_server_gmj(obj.getPtrPubRef(), primary, hash));
    }

    /**
     * Passes both partial inputs to the native combine step on this cipher context and returns its
     * bytes unmodified.
     */
    public byte[] signCombine(PubCipher obj, byte[] primary, byte[] second) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_combine(obj.getPtrPubRef(), primary, second));
    }

    /**
     * Forwards primary, data and out in order, together with the cipher handle.
     */
    public byte[] decryptServer(PubCipher obj, byte[] primary, byte[] data, byte[] out) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_server(obj.getPtrPubRef(), primary, data, out));
    }

    public byte[] decryptClient(PubCipher obj, byte[] primary, byte[] second) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_client(obj.getPtrPubRef(), primary, second));
    }

    public byte[] decryptCombine(PubCipher obj, byte[] primary, byte[] data, byte[] out) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_combine(obj.getPtrPubRef(), primary, data, out));
    }


    public byte[] signServerTHS(PubCipher obj, byte[] primary, byte[] hash) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_server_ths(obj.getPtrPubRef(), primary, hash));
    }

    public byte[] signClientTHS(PubCipher obj, byte[] hash, byte[] out) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_sign_client_ths(obj.getPtrPubRef(), hash, out));
    }

    /**
     * Returns the native verify status as an int rather than a boolean. Unlike PubCipher.verify,
     * no status is mapped to false or thrown.
     */
    public int verifyTDX(PubCipher obj, byte[] sign, byte[] hash) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_verify(obj.getPtrPubRef(), sign, hash));
    }

    /**
     * Runs encryption through the split native entry on the same cipher context that PubCipher
     * uses.
     */
    public byte[] encrypt(PubCipher obj, byte[] primary, byte[] second) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_encrypt(obj.getPtrPubRef(), primary, second));
    }

    public byte[] decryptServerTHS(PubCipher obj, byte[] primary, byte[] hash) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_server_ths(obj.getPtrPubRef(), primary, hash));
    }

    public byte[] decryptClientTHS(PubCipher obj, byte[] primary, byte[] second) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_client_ths(obj.getPtrPubRef(), primary, second));
    }

    /**
     * The ths combine step takes four arrays, all forwarded in the order given.
     */
    public byte[] decryptCombineTHS(PubCipher obj, byte[] primary, byte[] data, byte[] left, byte[] right) throws IOException {
        checkPub(obj);
        return (this.WRP_PUBCIPH_SPLIT_decrypt_combine_ths(obj.getPtrPubRef(), primary, data, left, right));
    }

}
