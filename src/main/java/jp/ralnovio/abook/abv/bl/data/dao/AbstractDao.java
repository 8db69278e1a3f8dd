/*
 * Base class for the data access objects: it keeps one cached instance per subclass and fetches
 * the database from the DBConnector singleton on every call. It wraps transactions, inserts,
 * updates, deletes and queries that return one column or mapped rows. Each statement helper
 * converts Java values into typed bindings through bind and closes its statement or cursor in a
 * finally block. Subclasses override convert to turn the current cursor row into a DTO, which
 * rawQueryGetDto and rawQueryGetDtoList call once per row. A transaction opened with
 * beginTransaction has to be closed with commit or rollback.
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
import jp.ralnovio.abook.abv.bl.data.DBConnector;
import jp.ralnovio.abook.abv.bl.dto.AbstractDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class AbstractDao {

    private static final String TAG = "AbstractDao";

    /**
     * Registry of DAO instances keyed by class; getDao fills it lazily, the first time each
     * subclass is requested.
     */
    private static ConcurrentHashMap<Class, AbstractDao> daoMap =
            new ConcurrentHashMap<Class, AbstractDao>();

    /**
     * Each helper asks this connector for the database again on every call instead of keeping the
     * database in a field.
     */
    protected DBConnector dbConn = DBConnector.getInstance();

    /**
     * If an instance for the class is stored, that one is returned; otherwise one is built through
     * the no-argument constructor and stored so later calls find it. Reflection failures are
     * rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractDao> T getDao(Class<T> clazz) {
        AbstractDao dao;
        if (daoMap.containsKey(clazz)) {
            dao = daoMap.get(clazz);
        } else {
            try {
                dao = clazz.newInstance();
                daoMap.put(clazz, dao);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        return (T) dao;
    }


    /****************************************************************************/
    /*									SQL共通処理										*/
    /****************************************************************************/

    public SQLiteDatabase getDatabase() {
        return dbConn.getDatabase();
    }

    public void beginTransaction() {
        dbConn.getDatabase().beginTransaction();
    }

    /**
     * Marks the open transaction successful and ends it, which keeps its changes; when no
     * transaction is open the call does nothing.
     */
    public void commit() {
        SQLiteDatabase db = dbConn.getDatabase();
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Ends the open transaction without marking it successful, so its changes are discarded; when
     * no transaction is open the call does nothing.
     */
    public void rollback() {
        SQLiteDatabase db = dbConn.getDatabase();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    protected long delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbConn.getDatabase();

        // The guard skips building the joined argument string when verbose logging is off; the
        // helpers below use the same pattern.
        if (Logger.isVerboseEnabled()) {
            Logger.v(TAG, "delete table=%s where=%s [%s]", tableName, whereClause, join(whereArgs));
        }

        return db.delete(tableName, whereClause, whereArgs);
    }

    protected void execSql(String sql) {
        SQLiteDatabase db = dbConn.getDatabase();
        Logger.v(TAG, sql);
        db.execSQL(sql);
    }

    protected void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();

        if (Logger.isVerboseEnabled()) {
            Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
        }

        db.execSQL(sql, bindArgs);
    }

    /**
     * Builds argument text for log lines only, with a comma after every element, so {1, "a"} gives
     * "1,a,"; a null array gives an empty string.
     */
    protected String join(Object[] values) {
        if (values == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Object value : values) {
            sb.append(value);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Compiles the SQL once and reuses the statement for every DTO, binding its getInsertValues
     * again before each execute, so the value order must match the placeholders. If one row
     * throws, the loop stops and the rows already inserted stay unless the caller's transaction is
     * rolled back.
     */
    protected void insert(String sql, List<? extends AbstractDto> dtoList) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement stmt = null;

        try {
            stmt = db.compileStatement(sql);
            for (AbstractDto dto : dtoList) {
                if (Logger.isVerboseEnabled()) {
                    Logger.v(TAG, "%s [%s]", sql, join(dto.getInsertValues()));
                }

                bind(stmt, dto.getInsertValues());
                stmt.execute();
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    protected void insert(String sql, Object[] values) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement stmt = null;
        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(values));
            }
            stmt = db.compileStatement(sql);
            bind(stmt, values);
            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Runs the statement, then asks SQLite for changes(), the number of rows modified by the
     * latest insert, update or delete on this connection. The count query must follow execute
     * directly to report this statement's rows: an update matching three rows returns 3, and one
     * matching none returns 0.
     */
    protected long update(String sql, Object[] values) {
        SQLiteDatabase db = dbConn.getDatabase();
        SQLiteStatement stmt = null;
        SQLiteStatement cntStmt = null;

        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(values));
            }

            stmt = db.compileStatement(sql);
            cntStmt = null;
            bind(stmt, values);
            stmt.execute();
            cntStmt = db.compileStatement("select changes()");
            return cntStmt.simpleQueryForLong();

        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (cntStmt != null) {
                cntStmt.close();
            }
        }
    }

    /**
     * Reads column 0 of the first row only; an empty result returns 0, which the caller cannot
     * tell apart from a stored 0.
     */
    public int rawQueryGetInt(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            if (c.moveToNext()) {
                return c.getInt(0);
            }

            return 0;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same as rawQueryGetInt but reads a long; an empty result also yields 0.
     */
    public long rawQueryGetLong(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            if (c.moveToNext()) {
                return c.getLong(0);
            }

            return 0;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Collects column 0 of every row in cursor order; an empty result gives an empty list, not
     * null.
     */
    public List<Integer> rawQueryGetIntegerList(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            List<Integer> list = new ArrayList<Integer>();

            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            while (c.moveToNext()) {
                list.add(c.getInt(0));
            }

            return list;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public List<Long> rawQueryGetLongList(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            List<Long> list = new ArrayList<Long>();

            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }

            return list;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns column 0 of the first row, or null when the query yields no row.
     */
    public String rawQueryGetString(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            if (c.moveToNext()) {
                return c.getString(0);
            }

            return null;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public List<String> rawQueryGetStringList(String sql, String[] bindArgs) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            List<String> list = new ArrayList<String>();

            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }

            return list;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Builds one element per row by calling convert while the cursor sits on that row, so a
     * subclass must override convert to get DTOs instead of nulls.
     */
    protected <Dto extends AbstractDto> List<Dto> rawQueryGetDtoList(String sql, String[] bindArgs, Class<Dto> clazz) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            List<Dto> list = new ArrayList<Dto>();

            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            while (c.moveToNext()) {
                list.add((Dto) convert(c));
            }

            return list;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Maps only the first row through convert and ignores the rest; returns null when there is no
     * row.
     */
    protected <Dto extends AbstractDto> Dto rawQueryGetDto(String sql, String[] bindArgs, Class<Dto> clazz) {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor c = null;

        try {
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(bindArgs));
            }

            c = db.rawQuery(sql, bindArgs);
            if (c.moveToNext()) {
                return (Dto) convert(c);
            }

            return null;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Binds by position using SQLite's 1-based indexes and picks the bind call from the runtime
     * type: null becomes NULL, Boolean becomes 1 or 0, Integer, Long, Short and Byte become longs,
     * Float and Double become doubles, byte[] becomes a blob, and any other type binds its text.
     * For example {"x", 5, true} binds "x" at 1, 5 at 2 and 1 at 3. A null or empty array binds
     * nothing.
     */
    protected void bind(SQLiteStatement stmt, Object... bindArgs) {
        if (bindArgs == null || bindArgs.length == 0) {
            return;
        }

        for (int i = 1; i <= bindArgs.length; i++) {
            Object arg = bindArgs[i - 1];

            if (arg == null) {
                stmt.bindNull(i);
            } else if (arg instanceof String) {
                stmt.bindString(i, (String) arg);
            } else if (arg instanceof Integer) {
                stmt.bindLong(i, Integer.valueOf(arg + ""));
            } else if (arg instanceof Boolean) {
                stmt.bindLong(i, Boolean.valueOf(arg + "") ? 1 : 0);
            } else if (arg instanceof Date) {
                // Dates are stored as UTC text in the pattern yyyy-MM-dd HH:mm:ss.SSS, so string
                // order matches time order.
                stmt.bindString(i, DateTimeUtil.toStringInTimeZone(DateTimeUtil.dateToSqlDate((Date) arg), "yyyy-MM-dd HH:mm:ss.SSS", "UTC"));
            } else if (arg instanceof java.sql.Date) {
                stmt.bindString(i, DateTimeUtil.toStringInTimeZone((java.sql.Date) arg, "yyyy-MM-dd HH:mm:ss.SSS", "UTC"));
            } else if (arg instanceof byte[]) {
                stmt.bindBlob(i, (byte[]) arg);
            } else if (arg instanceof Long) {
                stmt.bindLong(i, (Long) arg);
            } else if (arg instanceof Short) {
                stmt.bindLong(i, ((Short) arg).shortValue());
            } else if (arg instanceof Byte) {
                stmt.bindLong(i, ((Byte) arg).byteValue());
            } else if (arg instanceof Float) {
                stmt.bindDouble(i, ((Float) arg).floatValue());
            } else if (arg instanceof Double) {
                stmt.bindDouble(i, ((Double) arg).doubleValue());
            } else {
                stmt.bindString(i, arg + "");
            }
        }
    }

    /**
     * The default mapper returns null; subclasses override it with their own column mapping.
     */
    protected AbstractDto convert(Cursor cursor) {
        return null;
    }

    /**
     * Any non-zero value counts as true, so 2 or -1 give true as well as 1.
     */
    protected boolean toBool(int value) {
        return value == 0 ? false : true;
    }

    /**
     * in句を生成する
     *
     * @param idList ID一覧
     * @return in句
     */
    protected String generateInClause(List<Long> idList) {
        StringBuffer clause = new StringBuffer();
        int len = idList.size();

        clause.append("(");

        // Ids are joined with ", " inside parentheses and spliced into SQL as text, so [3, 7]
        // gives "(3, 7)" and an empty list gives "()".
        if (idList.isEmpty() == false) {
            for (int i = 0; i < len; i++) {
                clause.append(idList.get(i));
                if (i < len - 1) {
                    clause.append(", ");
                }
            }
        }

        clause.append(")");

        return clause.toString();
    }

    /**
     * The array form works the same way: {5} gives "(5)" and an empty array gives "()".
     */
    protected String generateInClause(int[] idList) {
        StringBuffer clause = new StringBuffer();
        int len = idList.length;

        clause.append("(");

        for (int i = 0; i < len; i++) {
            clause.append(idList[i]);
            if (i < len - 1) {
                clause.append(", ");
            }
        }

        clause.append(")");

        return clause.toString();
    }

    /**
     * Runs SQLite VACUUM to rebuild the database file and free unused space, logging at info level
     * before and after.
     */
    public void vacuum() {
        Logger.i(TAG, "vacuum start.");
        dbConn.getDatabase().execSQL("vacuum");
        Logger.i(TAG, "vacuum end.");
    }

}
