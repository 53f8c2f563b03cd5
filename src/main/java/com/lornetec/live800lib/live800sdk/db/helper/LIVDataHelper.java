/*
 * Keeps one shared SQLite database named "live800" through OrmLite, creating a table for each of
 * seven bean classes and caching their DAOs by simple class name. getHelper builds the single
 * instance lazily. getDao serves DAOs from the map and asks the superclass only on a miss. close
 * releases the database and drops both the cache and the shared instance, so the next getHelper
 * call builds a new helper. On upgrade from a version below 2, DatabaseUtil.upgradeTable runs for
 * the operator bean with ADD, and then onCreate is run again.
 */
package com.lornetec.live800lib.live800sdk.db.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lornetec.live800lib.live800sdk.db.DatabaseUtil;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVOperatorBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVSdkSettingBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVUserInfoBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.Map;

public class LIVDataHelper extends OrmLiteSqliteOpenHelper {


    /**
     * The tables themselves are created from the bean classes.
     */
    private static final String DATABASE_NAME = "live800";
    /**
     * Raising this number makes Android call onUpgrade with the stored version as oldVersion; the
     * oldVersion < 2 branch there is tied to this value.
     */
    private static final int DB_VERSION = 2;
    private static LIVDataHelper instance;
    // 存放dao的HashMap
    private Map<String, Dao> daos = new HashMap<String, Dao>();
    /**
     * Private so that instances come only from getHelper.
     */
    private LIVDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Both SQLException types are caught and only printed, so a failing createTable skips the
        // tables after it and nothing reaches the caller.
        try {
            TableUtils.createTable(connectionSource, LIVConnectionBean.class);
            TableUtils.createTable(connectionSource, LIVConversationBean.class);
            TableUtils.createTable(connectionSource, LIVMessage.class);
            TableUtils.createTable(connectionSource, LIVOperatorBean.class);
            TableUtils.createTable(connectionSource, LIVSdkSettingBean.class);
            TableUtils.createTable(connectionSource, LIVTargetConnectionBean.class);
            TableUtils.createTable(connectionSource, LIVUserInfoBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A version-1 database gets the operator change before the create step, while a
            // database already at 2 skips it.
            if (oldVersion < 2) {
                DatabaseUtil.upgradeTable(database, connectionSource, LIVOperatorBean.class, DatabaseUtil.OPERATION_TYPE.ADD);
            }
            // onCreate runs after the version step so create statements are issued for every bean
            // table, and its own catch handles createTable failures. Here only
            // android.database.SQLException from the upgrade step is caught.
            onCreate(database,connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is already synchronized on the class, so the inner block repeats the same lock.
     * Only the first call's Context reaches the constructor; later calls' arguments are unused
     * until close resets instance.
     */
    public static synchronized LIVDataHelper getHelper(Context context) {
        if (null == instance) {
            synchronized (LIVDataHelper.class) {
                if (null == instance) {
                    instance = new LIVDataHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Dao getDao(Class clazz) throws SQLException, java.sql.SQLException {
        Dao dao = null;
        // A key that maps to null falls through to super.getDao, the same as a missing key.
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            // The superclass is asked only on a miss, and the result is stored, so later calls for
            // the same class return this same Dao object.
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        // Afterwards daos is null, so getDao on this instance fails; getHelper then makes a new
        // instance.
        super.close();
        daos.clear();
        daos = null;
        instance = null;
    }
}
