/*
 * Inserts one WorkTag per tag in the set, all linked to the same id.
 */
package androidx.work.impl.model;

import java.util.Set;

public abstract class g
{
    public static void a(WorkTagDao dao, String id, Set<String> tags) {
        for (final String tag : tags) {
            dao.insert(new WorkTag(tag, id));
        }
    }
}
