/*
 * Reverses the byte order of primitive values to convert between big- and little-endian forms; for
 * example, the int 0x11223344 becomes 0x44332211. Each integer overload masks each byte out with a
 * shift and & 0xff, which also discards sign extension from >>, then shifts it to the mirrored
 * position. The double overload swaps its raw bits through the long overload.
 */
package test2.milk.com.myapplication;

public class ByteSwapper {

    public static double swap (double value)
    {
        long longval =
                swap (Double.doubleToLongBits (value));
        return Double.longBitsToDouble (longval);
    }


    public static int swap (int value)
    {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    public static long swap (long value)
    {
        long b1 = value & 0xff;
        long b2 = (value >> 8) & 0xff;
        long b3 = (value >> 16) & 0xff;
        long b4 = (value >> 24) & 0xff;
        long b5 = (value >> 32) & 0xff;
        long b6 = (value >> 40) & 0xff;
        long b7 = (value >> 48) & 0xff;
        long b8 = (value >> 56) & 0xff;

        return (b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32 | b5 << 24 | b6 << 16 | b7 << 8 | b8 );
    }

    public static short swap (short value)
    {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        // Only the low 16 bits survive the cast, so the result is the two bytes exchanged.
        return (short) (b1 << 8 | b2 );
    }

}
