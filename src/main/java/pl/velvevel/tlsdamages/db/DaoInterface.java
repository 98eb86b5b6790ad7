/*
 * Data-access contract for one entity type: insert one or many, filter, count, last id and clear
 * all.
 */
package pl.velvevel.tlsdamages.db;

import java.util.List;

public interface DaoInterface<T> {
    public long getLastId();
    public void insert(T entity);
    public void insert(List<T> entities);
    public List<T> filter(String pattern);
    public long getCount();
    public void removeAll();
}
