package text;

/** String helpers. */
public final class TextUtil {
    private TextUtil() {}

    /** True when the value starts with the prefix. */
    public static boolean startsWith(String value, String prefix) {
        return value.startsWith(prefix);
    }
}
