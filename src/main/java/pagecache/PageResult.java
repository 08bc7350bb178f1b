package pagecache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageResult {

    public final PageParent parent;

    public final List items;

    public final List extra;

    public PageResult(PageParent pageParent,
                      ArrayList arrayList,
                      ArrayList list) {
        this.parent = pageParent;
        this.items = Collections.unmodifiableList(arrayList);
        this.extra = Collections.unmodifiableList(list == null ? Collections.emptyList() : list);
    }
}
