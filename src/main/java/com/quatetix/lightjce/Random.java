package com.quatetix.lightjce;

public class Random {

    /**
     * set random seed
     *
     * @param seed
     */
    public static void setSeed(int seed) {
        // Passes the seed straight to the native generator.
        randseed(seed);
    }

    /**
     * get random bytes
     *
     * @param len : the number of the bytes
     * @return bytes of the given length
     */
    public static byte[] getBytes(int len) {
        // A negative len throws NegativeArraySizeException before any native call, and len 0 gives
        // an empty array.
        byte[] bytes = new byte[len];
        getrandombits(bytes, len);
        return bytes;
    }

    private static native int getrandombits(byte[] rand, int len);

    private static native void randseed(int seed);


}
