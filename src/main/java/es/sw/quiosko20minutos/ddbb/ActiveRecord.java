package es.sw.quiosko20minutos.ddbb;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Static database operations for the stored models, called through the model class, e.g.
 * Edition.findAll(context, Edition.class). Each call takes the open helper and releases it again.
 */
public abstract class ActiveRecord<T> {

    private static final String TAG = ActiveRecord.class.getSimpleName();

    private static <E> Dao<E, ?> getDao(Context context, Class<E> clazz) throws SQLException {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(clazz);
    }

    /**
     * Returns null when the table can't be read.
     */
    public static <E> List<E> findAll(Context context, Class<E> clazz) {
        try {
            return getDao(context, clazz).queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "findAll " + clazz.getSimpleName(), e);
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Inserts the object, or updates the stored one with the same id.
     */
    @SuppressWarnings("unchecked")
    public static <E> void save(Context context, E object) {
        try {
            getDao(context, (Class<E>) object.getClass()).createOrUpdate(object);
        } catch (SQLException e) {
            Log.e(TAG, "save", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public static <E> void saveAll(Context context, List<E> objects) {
        for (E object : objects)
            save(context, object);
    }

    /**
     * Returns the number of rows deleted, or -1 when the table can't be written.
     */
    public static <E> int deleteAll(Context context, Class<E> clazz) {
        try {
            return getDao(context, clazz).deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteAll " + clazz.getSimpleName(), e);
            return -1;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Deletes the rows whose column holds the value, passed as a parameter. Returns the number of
     * rows deleted, or -1 when the table can't be written.
     */
    public static <E> int deleteByField(Context context, Class<E> clazz, String column, Object value) {
        try {
            DeleteBuilder<E, ?> deleteBuilder = getDao(context, clazz).deleteBuilder();
            deleteBuilder.where().eq(column, new SelectArg(value));
            return deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteByField " + clazz.getSimpleName(), e);
            return -1;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
