/**
 * Helpers for 16.16 fixed-point ints: multiply and divide widen to long and shift by 16, floor
 * drops the fraction toward zero, and absFractionPart returns the fraction of the magnitude.
 */
public final class FixedMath {
    public static int multiply(int a, int b) {
        return (int)((long)a * (long)b >> 16);
    }

    public static int divide(int a, int b) {
        return (int)(((long)a << 32) / (long)b >> 16);
    }

    public static int floor(int value) {
        if (value < 0) {
            return -(-value & -65536);
        }
        return value & -65536;
    }

    public static int absFractionPart(int value) {
        return (value < 0 ? -value : value) & 65535;
    }
}
