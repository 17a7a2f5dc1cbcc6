/*
 * Opens the app's SQLite file through OrmLite. When the file is first created, it makes one table
 * for Edition and one for PublicationName, the model classes stored through ActiveRecord.
 */
package es.sw.quiosko20minutos.ddbb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.model.PublicationName;

import java.sql.SQLException;

/**
 * The app's one SQLite database, with the tables of the downloaded editions and the publication
 * names.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "quiosco.db";
    /**
     * A higher version makes SQLite call onUpgrade, which as written changes no table.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Edition.class);
            TableUtils.createTable(connectionSource, PublicationName.class);
        } catch (SQLException e) {
            // onCreate can't throw SQLException, so a table that can't be made fails the opening
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
