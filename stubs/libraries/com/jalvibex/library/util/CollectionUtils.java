// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
