/*
 * Result that pairs a parent page with read-only views of its item list and an optional extra
 * list.
 */
package pagecache;

import app.page.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageResult {

    public final Page parent;

    public final List items;

    public final List extra;

    public PageResult(Page pageParent,
                      ArrayList arrayList,
                      ArrayList list) {
        this.parent = pageParent;
        this.items = Collections.unmodifiableList(arrayList);
        // A null extra becomes an empty list. items has no such fallback, so it must not be null.
        // Both views show later changes made to the lists passed in.
        this.extra = Collections.unmodifiableList(list == null ? Collections.emptyList() : list);
    }
}
