/*
 * Base data-access class over the CommunicationDBConnector database. Each instance takes the
 * connector singleton at construction, and every helper fetches the current SQLiteDatabase from it
 * on each call. getDao caches one instance per DAO class in a shared static map. Helpers compile
 * or run SQL and bind positional arguments through bind. They log the SQL with its joined
 * arguments at verbose level and close statements and cursors in finally blocks. The DTO queries
 * map each cursor row through convert, which subclasses override.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.CommunicationDBConnector;
import jp.ralnovio.abook.abv.bl.dto.AbstractDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class AbstractCommunicationDao {
    private static final String TAG = "AbstractDao";

    /**
     * DAO インスタンスのキャッシュ.
     */
    private static ConcurrentHashMap<Class, AbstractCommunicationDao> daoMap = new ConcurrentHashMap<Class, AbstractCommunicationDao>();

    /**
     * The connector is captured once; the database itself is fetched from it on every operation
     * rather than stored.
     */
    protected CommunicationDBConnector dbConn;

    /**
     * Public and without parameters, which is the form getDao's reflective newInstance needs from
     * each subclass.
     */
    public AbstractCommunicationDao() {
        dbConn = CommunicationDBConnector.getInstance();
    }

    /**
     * On a cache miss the class is instantiated through its no-argument constructor and stored.
     * Instantiation or access failures are rethrown wrapped in RuntimeException. The unchecked
     * cast to T holds because each entry was built from its own key class.
     */
    public static <T extends AbstractCommunicationDao> T getDao(Class<T> daoClass) {
        AbstractCommunicationDao dao;
        if (daoMap.containsKey(daoClass)) {
            dao = daoMap.get(daoClass);
        } else {
            try {
                dao = daoClass.newInstance();
                daoMap.put(daoClass, dao);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return (T) dao;
    }

    public SQLiteDatabase getDatabase() {
        return dbConn.getDatabase();
    }

    /**
     * Pair with commit or rollback on this DAO so the transaction is ended on the same connector
     * database.
     */
    public void beginTransaction() {
        dbConn.getDatabase().beginTransaction();
    }

    /**
     * Marks the transaction successful and ends it only when one is open, so calling commit
     * without beginTransaction does nothing.
     */
    public void commit() {
        SQLiteDatabase db = dbConn.getDatabase();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Ends the open transaction without marking it successful; does nothing when no transaction is
     * open.
     */
    public void rollback() {
        SQLiteDatabase db = dbConn.getDatabase();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    protected long delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        // The argument string is built only when verbose logging is enabled, avoiding the join
        // work otherwise.
        if (Logger.isVerboseEnabled()) Logger.v(TAG, "delete table=%s where=%s [%s]", tableName, whereClause, join(whereArgs));
        return db.delete(tableName, whereClause, whereArgs);
    }

    protected void execSql(String sql) {
        SQLiteDatabase db = dbConn.getDatabase();
        Logger.v(TAG, sql);

        db.execSQL(sql);
    }

    protected void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        if (Logger.isVerboseEnabled()) Logger.v(TAG, "%s [%s]", sql, join(bindArgs));

        db.execSQL(sql, bindArgs);
    }

    /**
     * Appends each element followed by a comma, so {1, "a", null} becomes "1,a,null,". A null
     * array gives an empty string, which lets the log calls pass null arguments safely.
     */
    protected String join(Object[] args) {
        if (args == null) {

            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Object obj : args) {
            sb.append(obj);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * DTO リストを一件ずつ INSERT する。
     *
     * @param sql    INSERT 文
     * @param objects DTO リスト
     */
    protected void insert(String sql, List<? extends AbstractDto> objects) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement statement = null;
        try {
            // The statement is compiled once and reused for every DTO, with each row's
            // getInsertValues bound before execute. An exception on any row stops the loop, and
            // rows already executed stay unless the caller rolls back a surrounding transaction.
            statement = db.compileStatement(sql);
            for (AbstractDto object : objects) {
                if (Logger.isVerboseEnabled())
                    Logger.v(TAG, "%s [%s]", sql, join(object.getInsertValues()));
                bind(statement, object.getInsertValues());
                statement.execute();
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    protected void insert(String sql, Object[] object) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement statement = null;
        try {
            // Logging happens before compilation, so the SQL appears in the log even if
            // compileStatement fails.
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(object));
            statement = db.compileStatement(sql);
            bind(statement, object);
            statement.execute();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * SQL を実行し、変更された行数を返す。
     *
     * @param sql       SQL
     * @param whereArgs バインド値
     * @return 変更行数
     */
    protected long update(String sql, Object[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement statement = null;
        SQLiteStatement countStatement = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            statement = db.compileStatement(sql);
            bind(statement, whereArgs);
            statement.execute();
            // SQLite's changes() reports the rows modified by the most recent INSERT, UPDATE or
            // DELETE on the connection. It must therefore run directly after statement.execute on
            // the same database, or another write would change the count.
            countStatement = db.compileStatement("select changes()");
            long count = countStatement.simpleQueryForLong();
            return count;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (countStatement != null) {
                countStatement.close();
            }
        }
    }

    /**
     * Reads the first column of the first row; an empty result returns 0, which a caller cannot
     * tell apart from a stored 0.
     */
    public int rawQueryGetInt(String sql, String[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            if (!cursor.moveToNext())
                return 0;
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same contract as rawQueryGetInt but reads a long, with 0 for an empty result.
     */
    public long rawQueryGetLong(String sql, String[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            if (!cursor.moveToNext())
                return 0;
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the first column of every row in cursor order; an empty result gives an empty list
     * rather than null.
     */
    public List<Integer> rawQueryGetIntegerList(String sql, String[] whereArgs) {
        List<Integer> list = new ArrayList<>();

        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Long counterpart of rawQueryGetIntegerList, with the same empty-list behaviour.
     */
    public List<Long> rawQueryGetLongList(String sql, String[] whereArgs) {
        List<Long> list = new ArrayList<>();

        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns null when the query yields no rows; otherwise it returns the first row's first
     * column.
     */
    public String rawQueryGetString(String sql, String[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            if (!cursor.moveToNext())
                return null;
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * String counterpart of the list helpers: one entry per row, in cursor order, and an empty
     * list for no rows.
     */
    public List<String> rawQueryGetStringList(String sql, String[] whereArgs) {
        List<String> list = new ArrayList<>();

        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each row is passed to convert and cast to Dto without a check, so the list holds whatever
     * the subclass override returns for each row.
     */
    protected <Dto extends AbstractDto> List<Dto> rawQueryGetDtoList(String sql, String[] whereArgs, Class<Dto> resultDtoClass) {
        List<Dto> dtoList = new ArrayList<>();

        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                Dto dto = (Dto) convert(cursor);
                dtoList.add(dto);
            }
            return dtoList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the first row is converted; any further rows are ignored, and an empty result returns
     * null.
     */
    protected <Dto extends AbstractDto> Dto rawQueryGetDto(String sql, String[] whereArgs, Class<Dto> resultDtoClass) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            if (Logger.isVerboseEnabled())
                Logger.v(TAG, "%s [%s]", sql, join(whereArgs));
            cursor = db.rawQuery(sql, whereArgs);
            if (cursor.moveToNext()) {
                Dto dto = (Dto) convert(cursor);
                return dto;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * DB のカラム値を boolean に変換する.
     * int -> boolean
     * 0 -> false、それ以外 -> true
     *
     * @param i カラム値
     * @return 変換結果
     */
    protected boolean toBool(int i) {
        return i != 0;
    }

    /**
     * Binds by position using 1-based statement indexes, so bindArgs[0] goes to parameter 1. A
     * null or empty array binds nothing.
     */
    protected void bind(SQLiteStatement statement, Object... bindArgs) {
        if (bindArgs == null || bindArgs.length == 0) {
            return;
        }

        for (int i = 1; i <= bindArgs.length; i++) {
            Object obj = bindArgs[i - 1];

            if (obj == null) {
                statement.bindNull(i);
            } else if (obj instanceof String) {
                statement.bindString(i, (String) obj);
            } else if (obj instanceof Integer) {
                // Integer, Long, Short and Byte bind as SQLite integers, Float and Double as
                // doubles, and Boolean as 1 or 0.
                statement.bindLong(i, (int) obj);
            } else if (obj instanceof Boolean) {
                statement.bindLong(i, (boolean) obj ? 1 : 0);
            } else if (obj instanceof Date) {
                // Dates are stored as UTC text in yyyy-MM-dd HH:mm:ss.SSS form, and the reads in
                // subclasses must parse that same layout.
                statement.bindString(i, DateTimeUtil.toStringInTimeZone(DateTimeUtil
                        .dateToSqlDate((Date) obj), "yyyy-MM-dd HH:mm:ss.SSS", "UTC"));
            } else if (obj instanceof java.sql.Date) {
                statement.bindString(i, DateTimeUtil.toStringInTimeZone((java.sql.Date) obj, "yyyy-MM-dd HH:mm:ss.SSS", "UTC"));
            } else if (obj instanceof byte[]) {
                statement.bindBlob(i, (byte[]) obj);
            } else if (obj instanceof Long) {
                statement.bindLong(i, (long) obj);
            } else if (obj instanceof Short) {
                statement.bindLong(i, (short) obj);
            } else if (obj instanceof Byte) {
                statement.bindLong(i, (byte) obj);
            } else if (obj instanceof Float) {
                statement.bindDouble(i, (float) obj);
            } else if (obj instanceof Double) {
                statement.bindDouble(i, (double) obj);
            } else {
                // Any other type is stored as its toString text; for example, a BigDecimal 1.50 is
                // stored as "1.50".
                statement.bindString(i, "" + obj);
            }
        }
    }

    /**
     * Builds a literal parenthesised list for splicing into SQL: [3, 7, 9] gives "(3, 7, 9)", and
     * an empty list gives "()".
     */
    protected String generateInClause(List<Long> ids) {
        StringBuffer sb = new StringBuffer();
        int count = ids.size();
        sb.append("(");
        if (!ids.isEmpty()) {
            for (int i = 0; i < count; i++) {
                sb.append(ids.get(i));
                if (i < count - 1) sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same format as the List overload, so {4, 5} gives "(4, 5)"; a null array throws at
     * ids.length.
     */
    protected String generateInClause(int[] ids) {
        StringBuffer sb = new StringBuffer();
        int count = ids.length;
        sb.append("(");
        for (int i = 0; i < count; i++) {
            sb.append(ids[i]);
            if (i < count - 1) sb.append(", ");
        }
        sb.append(")");
        return sb.toString();
    }

    public void vacuum() {
        Logger.i(TAG, "vacuum start.");
        // SQLite VACUUM rebuilds the database file to reclaim free pages, and SQLite rejects it
        // while a transaction is open on the connection.
        dbConn.getDatabase().execSQL("vacuum");
        Logger.i(TAG, "vacuum end.");
    }

    /**
     * カーソルを DTO に変換する。サブクラスでオーバーライドする。
     *
     * @param cursor カーソル
     * @return Dto
     */
    protected AbstractDto convert(Cursor cursor) {
        // The base result is null, so without an override rawQueryGetDto returns null for a
        // matching row and rawQueryGetDtoList fills its list with nulls.
        return null;
    }
}
