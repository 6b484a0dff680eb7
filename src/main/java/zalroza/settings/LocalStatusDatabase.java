/*
 * Keeps key/value settings in one SQLite table, tblLocalStatus, which stores a text value for each
 * name; values are encrypted before they are written. A single shared instance owns one
 * connection. initTables must run once first: it creates and seeds the tables, runs the version
 * upgrade, closes the connection and then releases initLatch. The public read and write methods
 * block on that latch, then reopen the connection lazily and work on it while holding lock. The
 * upgrade path re-encrypts the stored LAN and WAN passwords and encryption values with
 * secureStore, and then sends a local broadcast.
 */
package zalroza.settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.support.Logger;
import app.network.StringCipher;
import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.TinkUtil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * One shared instance per process is reached through getInstance; the public fields are shared by
 * all threads that use it.
 */
public class LocalStatusDatabase {
    public final String dbName = "ZalroZa_db.db";
    public SQLiteDatabase database = null;
    public Context appContext;
    /**
     * Created lazily by getInstance and never cleared, so the first Context passed in decides
     * appContext for the whole process.
     */
    public static LocalStatusDatabase instance;
    public TinkUtil secureStore ;
    /**
     * Guards database during normal reads and writes, so that openDatabase and the query that
     * follows act as one step per caller.
     */
    public final Object lock = new Object();
    /**
     * Counted down only at the end of initTables, so every method that calls awaitInit blocks
     * until initTables has run once.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);  // 用于确保初始化完成

    /**
     * Synchronized so that two threads calling it at the same moment cannot build two instances
     * with separate connections.
     */
    public static synchronized  LocalStatusDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStatusDatabase(context);
        }
        return instance;
    }
    public LocalStatusDatabase(Context context) {
        appContext = context.getApplicationContext();  // 使用应用上下文
        secureStore = TinkUtil.getInstance(appContext);
    }

    /**
     * Opens the database file under the given context's files directory only when no connection is
     * held, because initTables sets database to null after it closes the connection.
     */
    public final void openDatabase(Context context) {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(
                    context.getFilesDir() + File.separator + dbName, null);
        }
    }
    /**
     * The int is turned into a decimal string and encrypted like any other value; for example, 5
     * becomes "5" before CryptoUtil.encryptForUrl runs, and getStatusInt reverses the same steps.
     */
    public void saveStatusInt(Context context, String statusName, int statusValue) {
        String statusKey = "" + statusValue;
        String encryptedStatusKey = CryptoUtil.encryptForUrl(statusKey);

        // Waits for initTables, as saveStatus does, so the connection is not shared with it.
        awaitInit();
        synchronized (lock) {
            openDatabase(context);
            String sql="";
            Cursor cursor = database.rawQuery("select statusvalue from tblLocalStatus where statusname=?", new String[]{String.valueOf(statusName)});
            // An upsert done by hand: when no row has this name a new one is inserted, otherwise
            // the existing row is updated, so each name keeps a single row.
            if (cursor.moveToFirst()==false) {
                // A positional insert that relies on the table's column order, statusname then
                // statusvalue.
                sql = "insert into tblLocalStatus values(?,?)";
                Logger.d("ZalrozaDataBaseHelper", sql);
                database.execSQL(sql, new Object[]{String.valueOf(statusName), String.valueOf(encryptedStatusKey)});
            } else {
                sql = "update tblLocalStatus set statusvalue=? where statusname=?";
                database.execSQL(sql, new Object[]{String.valueOf(encryptedStatusKey), String.valueOf(statusName)});
                Logger.d("ZalrozaDataBaseHelper", sql);
            }
            cursor.close();
        }
    }
    /**
     * Takes no lock and does not call openDatabase, so it only works while a connection is already
     * open, as it is inside initTables; it returns the trimmed stored text, or null when no row
     * matches.
     */
    public final String readStatusRaw(Context context, String statusName) {
        String sql = "select statusvalue from tblLocalStatus where statusname=?";
        Logger.d("ZalrozaDataBaseHelper", sql);
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(statusName)});
        String statusValue = null;
        if (cursor.moveToFirst()==true) {
            statusValue = cursor.getString(0).trim();
        }
        cursor.close();
        return statusValue;
    }
    /**
     * Checks sqlite_master for a table with this trimmed name; returns false for a null name, when
     * no row is found, or when the query throws.
     */
    public final boolean tableExists(String tableName) {
        if (tableName == null)      {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            String sql = "select count(*) as c from sqlite_master " +
                    "where type ='table' and name =? ";

            Logger.d("ZalrozaDataBaseHelper",sql);
            cursor = database.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                Logger.d("ZalrozaDataBaseHelper","cursor: "+cursor.getInt(0));
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.d("ZalrozaDataBaseHelper",e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * The value is encrypted before the null check; a null value changes nothing in the table,
     * while an empty string passes the check and is written.
     */
    public void saveStatus(Context context, String statusName, String statusValue) {
        String encryptedStatusValue =CryptoUtil.encryptForUrl(statusValue);

        awaitInit();
        synchronized (lock) {
            openDatabase(context);
            if (statusValue != null) {
                String sql="";
                Cursor cursor = database.rawQuery("select statusvalue from tblLocalStatus where statusname=?", new String[]{String.valueOf(statusName)});
                if (cursor.moveToFirst()==false) {
                    sql = "insert into tblLocalStatus values(?,?)";
                    Logger.d("ZalrozaDataBaseHelper", sql);
                    database.execSQL(sql, new Object[]{String.valueOf(statusName), String.valueOf(encryptedStatusValue)});
                } else {
                    sql = "update tblLocalStatus set statusvalue=? where statusname=?";
                    Logger.d("ZalrozaDataBaseHelper", sql);
                    database.execSQL(sql, new Object[]{String.valueOf(encryptedStatusValue), String.valueOf(statusName)});
                }
                cursor.close();
            }
        }
    }


    /**
     * Called from initTables only when the stored version is not 2. Versions 0 and 1 trigger
     * password migration; any other version is just logged, and the caller then sets the version
     * to 2.
     */
    public final void onVersionUpgrade(int currentVersion) {
        Logger.d("ZalrozaDataBaseHelper", FeatureFlags.isEnabled() ? "onVersionUpgrade, old version: " + currentVersion : "");
        if (currentVersion == 0 || currentVersion == 1) {
            migrateLegacyPasswords();

        }
    }
    /**
     * Returns the stored column trimmed and without decryption, or null when no row has this name.
     */
    public String getStatus(Context context, String statusName) {
        awaitInit();
        String statusValue = null;
        synchronized (lock) {
            openDatabase(context);
            String sql = "select statusvalue from tblLocalStatus where statusname=?";
            Logger.d("ZalrozaDataBaseHelper", sql);
            Cursor cursor;
            cursor = database.rawQuery(sql, new String[]{String.valueOf(statusName)});
            if (cursor.moveToFirst()) {
                statusValue = cursor.getString(0).trim();
            }
            cursor.close();
        }
        return statusValue;
    }

    /**
     * If the wait is interrupted, the thread's interrupt flag is set again and the method returns
     * without waiting for init, so the caller goes on even if initTables has not finished.
     */
    public final void awaitInit() {
        try {
            initLatch.await();  // 确保初始化已完成
        } catch (InterruptedException e) {
            Logger.w("ZalrozaDataBaseHelper", FeatureFlags.isEnabled() ? "interrupt exception=" + e.getMessage() : "");
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Runs once to prepare the schema. It always ends by closing the connection and releasing the
     * latch, even when a step throws, so that callers waiting in awaitInit are not stuck.
     */
    public void initTables() {
        boolean needMigrate = false;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(appContext.getFilesDir() + File.separator + dbName, null);
            // init the tables
            if (!tableExists("tblLocalStatus")){
                database.execSQL("create table if not exists tblLocalStatus(statusname varchar(256) not null,statusvalue varchar(256) not null default 0)");
                Logger.d("ZalrozaDataBaseHelper","create table success");

                database.execSQL("insert into tblLocalStatus values('LAN_username', '')");
                database.execSQL("insert into tblLocalStatus values('LAN_password', '')");
                database.execSQL("insert into tblLocalStatus values('LAN_server_addr', '')");
                database.execSQL("insert into tblLocalStatus values('LAN_encryption', '')");

                database.execSQL("insert into tblLocalStatus values('WAN_username', '')");
                database.execSQL("insert into tblLocalStatus values('WAN_password', '')");
                database.execSQL("insert into tblLocalStatus values('WAN_server_addr', '')");
                database.execSQL("insert into tblLocalStatus values('WAN_encryption', '')");
                database.execSQL("insert into tblLocalStatus values('last_callinuser', '')");
                database.execSQL("insert into tblLocalStatus values('setpwd', '')");
                database.execSQL("insert into tblLocalStatus values('rememberpwd', 1)");
                database.execSQL("insert into tblLocalStatus values('lastlogin', 1)");

                // A freshly created table is marked as version 2, and needMigrate makes the code
                // skip the upgrade, because there are no old values to convert.
                database.setVersion(2);
                needMigrate=true;
            }
            if(!tableExists("tblLocalHistory")){
                String sql = "create table if not exists tblLocalHistory(id int not null, h_from varchar(256) not null,h_time varchar(256) not null, h_status int not null)";
                database.execSQL(sql);
                Logger.d("ZalrozaDataBaseHelper","create table tblLocalHistory success");
            }
            // Only an existing table is upgraded. For example, stored version 1 leads to
            // onVersionUpgrade(1), which migrates the passwords, and then the version is set to 2.
            if(needMigrate==false) {
                if (database.getVersion() != 2) {
                    onVersionUpgrade(database.getVersion());
                    database.setVersion(2);
                }
            }
        } catch (Exception e) {
            Logger.d("ZalrozaDataBaseHelper","#e="+e.toString());
        } finally {
            if (database != null&&database.isOpen()) {
                database.close();  // 只在初始化时关闭
                database = null;
            }
            initLatch.countDown();  // 通知初始化完成
        }
    }
    /**
     * Returns -1 when the row is missing, when decryption gives null, or when the decrypted text
     * is not an integer; the exception from parsing is swallowed.
     */
    public int getStatusInt(Context context, String statusName) {
        awaitInit();
        int statusValue = -1;
        synchronized (lock) {
            openDatabase(context);
            String sql = "select statusvalue from tblLocalStatus where statusname=?";
            Logger.d("ZalrozaDataBaseHelper", sql);

            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(statusName)});
            String encryptedStatus=null;
            if (cursor.moveToFirst()) {
                encryptedStatus = cursor.getString(0).trim();
            }
            if(encryptedStatus!=null) {
                try {
                    String statusStr = CryptoUtil.decryptQuietly(encryptedStatus);
                    if(statusStr!=null) {
                        statusValue = Integer.valueOf(statusStr);
                    }
                }catch (Exception e){}
            }
            cursor.close();
        }
        return statusValue;
    }
    /**
     * Stores statusValue exactly as given, with no encryption, no lock and no openDatabase, so it
     * depends on a connection that is already open, as the one in initTables is during migration.
     */
    public final void saveStatusIfPresent(Context context, String statusName, String statusValue) {
            if (statusValue != null) {
                String sql="";
                Cursor cursor = database.rawQuery("select statusvalue from tblLocalStatus where statusname=?", new String[]{String.valueOf(statusName)});
                if (cursor.moveToFirst()==false) {
                    sql = "insert into tblLocalStatus values(?,?)";
                    Logger.d("ZalrozaDataBaseHelper", sql);
                    database.execSQL(sql, new Object[]{String.valueOf(statusName), statusValue});
                } else {
                    sql = "update tblLocalStatus set statusvalue=? where statusname=?";
                    Logger.d("ZalrozaDataBaseHelper", sql);
                    database.execSQL(sql, new Object[]{statusValue, String.valueOf(statusName)});
                }
                cursor.close();
            }
    }

    /**
     * Runs inside initTables before the latch is released, so other threads using the public
     * methods are still blocked. Each of the four values is decrypted with StringCipher and
     * written back encrypted with secureStore, but only when the decrypted text is not empty.
     */
    public final void migrateLegacyPasswords() {
        String wanPassword = StringCipher.decrypt(readStatusRaw(appContext, "WAN_password"));
        String wanEncryption = StringCipher.decrypt(readStatusRaw(appContext, "WAN_encryption"));
        String lanPassword = StringCipher.decrypt(readStatusRaw(appContext, "LAN_password"));
        String lanEncryption = StringCipher.decrypt(readStatusRaw(appContext, "LAN_encryption"));

        if (!TextUtils.isEmpty(wanPassword)) {
            saveStatusIfPresent(appContext, "WAN_password", secureStore.encrypt(wanPassword));
        }
        if (!TextUtils.isEmpty(wanEncryption)) {
            saveStatusIfPresent(appContext, "WAN_encryption", secureStore.encrypt(wanEncryption));
        }
        if (!TextUtils.isEmpty(lanPassword)) {
            saveStatusIfPresent(appContext, "LAN_password", secureStore.encrypt(lanPassword));
        }
        if (!TextUtils.isEmpty(lanEncryption)) {
            saveStatusIfPresent(appContext, "LAN_encryption", secureStore.encrypt(lanEncryption));
        }
        // Sent after the four checks whether or not any value was rewritten, so listeners learn
        // that migration has run.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("Migrate_Receiver") );
    }
}
