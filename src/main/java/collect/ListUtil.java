package collect;

/** List helpers. */
public final class ListUtil {
    private ListUtil() {}

    /** The last item of a list that is not empty. */
    public static Object last(ItemList list) {
        return list.get(list.size() - 1);
    }
}
