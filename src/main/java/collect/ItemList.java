package collect;

import java.util.ArrayList;

/** A list of queued items. */
public final class ItemList extends ArrayList<Object> {
}
