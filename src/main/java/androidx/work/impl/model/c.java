/*
 * Helpers split a WorkGenerationalId into its work spec id and generation, then look up or remove
 * the matching SystemIdInfo through the DAO.
 */
package androidx.work.impl.model;

public abstract class c
{
    public static SystemIdInfo a(SystemIdInfoDao systemIdInfoDao, WorkGenerationalId id) {
        return systemIdInfoDao.getSystemIdInfo(id.getWorkSpecId(), id.getGeneration());
    }

    public static void b(SystemIdInfoDao systemIdInfoDao, WorkGenerationalId id) {
        systemIdInfoDao.removeSystemIdInfo(id.getWorkSpecId(), id.getGeneration());
    }
}
