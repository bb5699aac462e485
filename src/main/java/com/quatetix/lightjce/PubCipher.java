/*
 * Wraps a native public-key cipher context. Construction allocates a native handle, and initKey
 * binds a Key's native handle to it. After that, sign, verify, encrypt, decrypt and SM2GetPreHash
 * run on that context, and each refuses to run until initKey has succeeded, which stepFlag tracks.
 * The methods that produce output hand the native side a preallocated buffer, read the produced
 * length from ErrorNum.parseInfoArr on the returned info array, and copy that many bytes into an
 * exact-size result. The handle lives until release() or finalization frees it.
 */
package com.quatetix.lightjce;

/**
 * 非对称算法处理
 */

/**
 * PubKey operators
 */
public class PubCipher {

    public long getPtrPubRef() {
        return this.ptrPubRef;
    }

    /**
     * Allocated when the field is initialized, so each instance owns a native context from
     * construction. The getter exposes it so Split can run its operations on the same context.
     */
    private long ptrPubRef = WRP_PUBCIPH_CTX_new();


    private Key key;
    /**
     * Stays 0 until initKey succeeds, then becomes 2. Every operation compares against 2.
     */
    private int stepFlag;

    /**
     * The handle is set to 0 after it is freed, so getPtrPubRef then reports 0, which Split's
     * checkPub rejects.
     */
    public void release() {
        WRP_PUBCIPH_CTX_free(this.ptrPubRef);
        this.ptrPubRef = 0;
    }

    @Override
    protected void finalize()
            throws java.lang.Throwable {

        super.finalize();
        WRP_PUBCIPH_CTX_free(this.ptrPubRef);
    }

    private final static int NULL = 0;
    /**
     * 512 bytes, the fixed output buffer size for signatures.
     */
    private final static int MAX_SIGN_BUF = 4 * 128;
    /**
     * 512 bytes, the floor for the encrypt and decrypt output buffers; larger inputs get a larger
     * buffer.
     */
    private final static int MAX_ENC_BUF = 4 * 128;

    public final static int KEYPAIR_KEY = 1;
    public final static int PUBLIC_KEY = 2;
    public final static int PRIVATE_KEY = 3;


    private native long WRP_PUBCIPH_CTX_new();

    private native void WRP_PUBCIPH_CTX_free(long hPub);

    private native int WRP_PUBCIPH_ctrl(long ref, int type, byte[] data);

    private native int WRP_PUBCIPH_init(long pubRef, long keyRef);

    private native byte[] WRP_PUBCIPH_sign(long ref, byte[] hash, byte[] sign);

    private native int WRP_PUBCIPH_verify(long ref, byte[] hash, byte[] sign);

    private native void WRP_PUBCIPH_set_flag(long pubRef, int ctrl, int flag);

    private native byte[] WRP_PUBCIPH_encrypt(long ref, byte[] in, byte[] ret);

    private native byte[] WRP_PUBCIPH_decrypt(long ref, byte[] in, byte[] ret);

    private native byte[] WRP_SM2_Preprocess(long pubRef, byte[] id, byte[] pubkey, byte[] hash);

    private void doSetting(int type, byte[] data) throws Exception {
        int ret = WRP_PUBCIPH_ctrl(this.ptrPubRef, type, data);
        if (ret != 0) {
            throw new Exception("Err ctrl Setting:" + Integer.toHexString(ret));
        }
    }

    /**
     * Has the native side write an SM2 preprocessing hash of id and pubkey into a fresh 32-byte
     * buffer. Any reported length other than 32 is treated as failure.
     */
    public byte[] SM2GetPreHash(byte[] id, byte[] pubkey) throws Exception {
        if (stepFlag < 2) {
            throw new Exception("Err initKey() not called.");
        }
        byte[] hash = new byte[32];

        byte[] ret = WRP_SM2_Preprocess(this.ptrPubRef, id, pubkey, hash);
        if (ErrorNum.parseInfoArr(ret, "SM2_Preprocess Info") != 32) {
            throw new Exception("Inner Error.");
        }
        return hash;
    }

    private void check() throws Exception {
        if (this.ptrPubRef == NULL) {
            throw new Exception("Err construct failed");
        }
    }


    /**
     * PubKey init.
     * init the key.this method must be called before sign,verify,encrypt,derypt
     *
     * @param key : an key object
     * @return this
     * @throws Exception
     */
    public PubCipher initKey(Key key) throws Exception {
        this.key = key;
        // A nonzero status throws before stepFlag is set, so if this is the first call the
        // operations stay blocked.
        int ret = WRP_PUBCIPH_init(this.ptrPubRef, key.getPtrKeyRef());
        if (ret != 0) {
            throw new Exception("Err init key:" + Integer.toHexString(ret));
        }
        stepFlag = 2;
        return this;
    }

    /**
     * sign the hash with key
     *
     * @param hash : the hash data
     * @return the signature bytes
     * @throws Exception
     */
    public byte[] sign(byte[] hash) throws Exception {
        if (stepFlag < 2) {
            throw new Exception("Err initKey() not called.");
        }
        byte[] sign = new byte[MAX_SIGN_BUF];
        byte[] ret = WRP_PUBCIPH_sign(this.ptrPubRef, hash, sign);


        // The parsed value is the signature length the native side wrote into sign, and only that
        // prefix is returned.
        int oLen = ErrorNum.parseInfoArr(ret, "Sign Info");
        byte[] tmp = new byte[oLen];
        for (int i = 0; i < oLen; i++) {
            tmp[i] = sign[i];
        }

        return tmp;

    }


    /**
     * verify the signature
     *
     * @param hash
     * @param sign
     * @return true if verification success
     * @throws Exception
     */
    public boolean verify(byte[] hash, byte[] sign) throws Exception {


        if (stepFlag < 2) {
            throw new Exception("Err initKey() not called.");
        }


        int ret = WRP_PUBCIPH_verify(this.ptrPubRef, hash, sign);

        // 0 means valid and 0x0A00000A is mapped to false. Every other status becomes an
        // exception, so a false result and an error stay distinct.
        if (ret == 0) {
            return true;
        } else if (0x0A00000A == ret) {
            return false;
        } else {
            throw new Exception("Err verify:" + Integer.toHexString(ret));
        }

    }

    /**
     * set the padding flag: true sets flag 0, false sets flag 1.
     *
     * @param isPadding
     */
    public void setPad(boolean isPadding) {
        int flag = 0;
        if (!isPadding) {
            flag = 1;
        }
        // Control code 1 carries the padding flag: true sends 0 and false sends 1.
        WRP_PUBCIPH_set_flag(this.ptrPubRef, 1, flag);
    }


    /**
     * encrypt by public key
     *
     * @param in
     * @return the cipher bytes
     * @throws Exception
     */
    public byte[] encrypt(byte[] in) throws Exception {
        if (stepFlag < 2) {
            throw new Exception("Err initKey() not called.");
        }
        // Room for the input plus 96 bytes, never below 512. For example, 100 bytes gives 196,
        // which is raised to 512, while 500 bytes gives 596, which is kept.
        int bufLen = in.length + 96;
        if (bufLen <= MAX_ENC_BUF) {
            bufLen = MAX_ENC_BUF;
        }

        byte[] ret = new byte[bufLen];
        byte[] info = WRP_PUBCIPH_encrypt(this.ptrPubRef, in, ret);
        int len = ErrorNum.parseInfoArr(info, "Encrypt Info");
        byte[] r = new byte[len];
        for (int i = 0; i < len; i++) {
            r[i] = ret[i];
        }

        return r;
    }

    /**
     * decrypt by private key
     *
     * @param in
     * @return the plain bytes
     * @throws Exception
     */
    public byte[] decrypt(byte[] in) throws Exception {
        if (stepFlag < 2) {
            throw new Exception("Err initKey() not called.");
        }
        // Sized to the ciphertext length with the same 512-byte floor. For example, 700 input
        // bytes get a 700-byte buffer and 200 get 512.
        int bufLen = in.length;
        if (bufLen <= MAX_ENC_BUF) {
            bufLen = MAX_ENC_BUF;
        }

        byte[] ret = new byte[bufLen];
        byte[] info = WRP_PUBCIPH_decrypt(this.ptrPubRef, in, ret);

        int len = ErrorNum.parseInfoArr(info, "Decrypt Info");
        byte[] r = new byte[len];
        for (int i = 0; i < len; i++) {
            r[i] = ret[i];
        }
        return r;
    }


}
