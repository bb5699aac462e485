package com.quatetix.lightjce;

/**
 * 对称算法运算
 */

/**
 * Cipher Operators
 */
public class SymCipher {

    /**
     * The context is created with the object; release() zeroes it and setKeyRef() creates a new
     * one when it is 0.
     */
    private long ptrSymRef = WRP_CIPHER_CTX_new();


    private Key key;
    private byte[] ivbyte;
    private int encrypt;//1:encrypt . 0:decrypt

    public final static int ENCRYPT = 1;
    public final static int DECRYPT = 0;


    public void release() {
        WRP_CIPHER_CTX_free(this.ptrSymRef);
        this.ptrSymRef = 0;
    }


    /**
     * Frees the current handle at collection, which is 0 after release().
     */
    @Override
    protected void finalize()
            throws java.lang.Throwable {

        super.finalize();
        WRP_CIPHER_CTX_free(this.ptrSymRef);

    }

    private final static int NULL = 0;

    private int blkmode;

    private int stepFlag;

    private native long WRP_CIPHER_CTX_new();

    private native void WRP_CIPHER_CTX_free(long handle);

    private native byte[] WRP_CIPHER_encrypt(long cphref, byte[] in, byte[] iv, byte[] ret);

    private native byte[] WRP_CIPHER_decrypt(long cphref, byte[] in, byte[] iv, byte[] ret);

    private native int WRP_CIPHER_start(long cphref, int type, long keyRef);

    private native byte[] WRP_CIPHER_Encrypt_update(long cphref, byte[] val, byte[] ret);

    private native byte[] WRP_CIPHER_Encrypt_doFinal(long cphref, byte[] ret);

    private native byte[] WRP_CIPHER_Encrypt_doCipher(long cphref, byte[] val, byte[] ret);

    private native int WRP_CIPHER_Encrypt_init(long cphref, byte[] iv);


    private native byte[] WRP_CIPHER_Decrypt_update(long cphref, byte[] val, byte[] ret);

    private native byte[] WRP_CIPHER_Decrypt_doFinal(long cphref, byte[] ret);

    private native byte[] WRP_CIPHER_Decrypt_doCipher(long cphref, byte[] val, byte[] ret);

    private native int WRP_CIPHER_Decrypt_init(long cphref, byte[] iv);


    private void check() throws Exception {
        if (this.ptrSymRef == NULL) {
            throw new Exception("Err construct failed");
        }
    }


    /**
     * init the cipher obj with key and mode
     *
     * @param key
     * @param pmode : the block mode name
     * @return this.
     * @throws Exception
     */
    public SymCipher setKeyRef(Key key, String pmode) throws Exception {
        // Recreating the context here lets a released SymCipher be keyed and used again.
        if (this.ptrSymRef == NULL) {
            this.ptrSymRef = WRP_CIPHER_CTX_new();
        }
        check();
        // blkmode comes from the mode name, and an unrecognised name fails here before any native
        // start.
        blkmode = ParseParam.parseSymMode(pmode);

        this.key = key;
        int ret = (WRP_CIPHER_start(this.ptrSymRef, blkmode, key.getPtrKeyRef()));

        if (ret != 0) {
            throw new Exception("Err setKey:" + Integer.toHexString(ret));
        }
        // stepFlag runs 1 (keyed), 2 (init done), 3 (update done). Both doFinal forms and doCipher
        // drop it back to 1, so init() must be called again before each new message.
        stepFlag = 1;
        return this;
    }


    /**
     * init the operator
     *
     * @param encrypt : the operate type ,ENCRYPT or DECRYPT
     * @param iv      : the initvector
     * @return : this
     * @throws Exception
     */
    public SymCipher init(int encrypt, byte[] iv) throws Exception {
        if (stepFlag < 1) {
            throw new Exception("Err setKeyRef() not called.");
        }

        this.ivbyte = iv;
        this.encrypt = encrypt;
        int ret = -1;
        // Any value other than 1 selects decryption.
        if (encrypt == 1) {
            ret = WRP_CIPHER_Encrypt_init(this.ptrSymRef, iv);
        } else {
            ret = WRP_CIPHER_Decrypt_init(this.ptrSymRef, iv);
        }
        if (ret != 0) {
            throw new Exception("Err init:" + Integer.toHexString(ret));
        }
        stepFlag = 2;
        return this;
    }

    /**
     * Update the operator
     *
     * @param in : the input bytes
     * @return the output bytes
     * @throws Exception
     */
    public byte[] update(byte[] in) throws Exception {
        if (stepFlag < 2) {
            throw new Exception("Err init() not called.");
        }

        // The output buffer is the input length plus one block, room for bytes held back by an
        // earlier update.
        int bufLen = in.length + 16;

        byte[] ret = new byte[bufLen];
        byte[] info;

        if (encrypt == 1) {
            info = WRP_CIPHER_Encrypt_update(this.ptrSymRef, in, ret);
        } else {
            info = WRP_CIPHER_Decrypt_update(this.ptrSymRef, in, ret);
        }

        int oLen = ErrorNum.parseInfoArr(info, "Cipher Info");

        byte[] tmp = new byte[oLen];

        // Both branches copy the same oLen bytes: a loop below 500 bytes, arraycopy from there up.
        if (oLen < 0x01F4) {
            for (int i = 0; i < oLen; i++) {
                tmp[i] = ret[i];
            }
        } else {
            System.arraycopy(ret, 0, tmp, 0, oLen);
        }

        // Reaching 3 enables doFinal(), and further update() calls stay allowed.
        stepFlag = 3;

        return tmp;
    }

    /**
     * doFinal the operator
     *
     * @return the output bytes
     * @throws Exception
     */

    public byte[] doFinal() throws Exception {
        if (stepFlag < 3) {
            throw new Exception("Err update() not called.");
        }

        // The final call gets 16 bytes, enough for one trailing block.
        int bufLen = 16; //for padding
        byte[] ret = new byte[bufLen];
        byte[] info;
        if (encrypt == 1) {
            info = WRP_CIPHER_Encrypt_doFinal(this.ptrSymRef, ret);
        } else {
            info = WRP_CIPHER_Decrypt_doFinal(this.ptrSymRef, ret);
        }
        int oLen = ErrorNum.parseInfoArr(info, "Cipher Info");
        byte[] tmp = new byte[oLen];

        if (oLen < 0x01F4) {
            for (int i = 0; i < oLen; i++) {
                tmp[i] = ret[i];
            }
        } else {
            System.arraycopy(ret, 0, tmp, 0, oLen);
        }

        stepFlag = 1;

        return tmp;


    }

    /**
     * combine the update and doFinal
     *
     * @param in the intput bytes
     * @return the output bytes
     * @throws Exception
     */

    public byte[] doFinal(byte[] in) throws Exception {
        // This form needs only init(), not update(). The buffer is the input plus 32: room for
        // bytes held back by update() and for padding.
        if (stepFlag < 2) {
            throw new Exception("Err init() not called.");
        }

        int bufLen = in.length;
        bufLen += 32; //add held-back and padding length.else maybe bufoverflow
        byte[] ret = new byte[bufLen];
        byte[] info;

        if (encrypt == 1) {
            info = WRP_CIPHER_Encrypt_doCipher(this.ptrSymRef, in, ret);
        } else {
            info = WRP_CIPHER_Decrypt_doCipher(this.ptrSymRef, in, ret);
        }

        int oLen = ErrorNum.parseInfoArr(info, "Cipher Info");

        byte[] tmp = new byte[oLen];

        if (oLen < 0x01F4) {
            for (int i = 0; i < oLen; i++) {
                tmp[i] = ret[i];
            }
        } else {
            System.arraycopy(ret, 0, tmp, 0, oLen);
        }

        stepFlag = 1;

        return tmp;

    }

    /**
     * There is no stepFlag check. The output buffer takes its size from the input plus one block
     * for padding, and type 1 encrypts while anything else decrypts.
     */
    public byte[] doCipher(int type, byte[] in, byte[] iv) throws Exception {
        int bufLen = in.length + 16;
        byte[] ret = new byte[bufLen];
        byte[] info;


        if (type == 1) {
            info = WRP_CIPHER_encrypt(this.ptrSymRef, in, iv, ret);
        } else {
            info = WRP_CIPHER_decrypt(this.ptrSymRef, in, iv, ret);
        }


        int oLen = ErrorNum.parseInfoArr(info, "Cipher Info");

        byte[] tmp = new byte[oLen];

        if (oLen < 0x01F4) {
            for (int i = 0; i < oLen; i++) {
                tmp[i] = ret[i];
            }
        } else {
            System.arraycopy(ret, 0, tmp, 0, oLen);
        }
        stepFlag = 1;

        return tmp;

    }
}
