package androidx.work.impl.model;

/**
 * Static helpers that split a WorkGenerationalId into its two parts for the DAO.
 */
public abstract class c
{
    public static SystemIdInfo a(SystemIdInfoDao systemIdInfoDao, WorkGenerationalId id) {
        return systemIdInfoDao.b(id.b(), id.a());
    }

    public static void b(SystemIdInfoDao systemIdInfoDao, WorkGenerationalId id) {
        systemIdInfoDao.f(id.b(), id.a());
    }
}
