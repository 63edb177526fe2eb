package util;

/** Integer helpers. */
public final class MathUtil {
    private MathUtil() {}

    /** Divides, rounding up. */
    public static int ceilDivide(int dividend, int divisor) {
        return -Math.floorDiv(-dividend, divisor);
    }
}
