/*
 * Brings an existing SQLite table in line with the columns of an ORMLite bean class. upgradeTable
 * reads the table's current column names through getColumnNames, compares them with the bean's
 * field types, and then either appends the columns the table lacks or rebuilds the table so it
 * keeps only the columns both sides share.
 */
package com.lornetec.live800lib.live800sdk.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级工具：让已存在的表与当前 bean 的字段保持一致。
 * java.sql.SQLException 会转成 android.database.SQLException（运行时异常）抛出，
 * 调用者（LIVDataHelper.onUpgrade）只捕获后者。
 */
public class DatabaseUtil {

    public enum OPERATION_TYPE {
        /**
         * 为表添加 bean 中新增的列（ALTER TABLE ... ADD COLUMN），已有数据保持不变。
         */
        ADD,
        /**
         * 删除 bean 中已不存在的列：表改名为临时表，按 bean 重建，再拷回两边都有的列。
         */
        DELETE
    }

    /**
     * Columns are read and the ALTER, INSERT and DROP statements run through db, but the table
     * layout and createTable go through connectionSource, so both must reach the same database. A
     * null type, or any type other than ADD or DELETE, does nothing.
     */
    public static void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource, Class clazz, OPERATION_TYPE type) {
        try {
            TableInfo tableInfo = new TableInfo(connectionSource, null, clazz);
            String tableName = tableInfo.getTableName();
            // Read once before any change, so in the DELETE path this list still describes the
            // table that is renamed to the temp name, which is what the copy below relies on.
            List<String> oldColumns = getColumnNames(db, tableName);
            FieldType[] fieldTypes = tableInfo.getFieldTypes();

            if (type == OPERATION_TYPE.ADD) {
                for (FieldType fieldType : fieldTypes) {
                    // Columns the table already has are skipped, so running ADD twice adds nothing
                    // the second time. The match is an exact string comparison.
                    if (oldColumns.contains(fieldType.getColumnName())) {
                        continue;
                    }
                    // 列的定义与建表语句（TableUtils）相同：有 columnDefinition 就用它，否则由 ORMLite 生成
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE `").append(tableName).append("` ADD COLUMN ");
                    if (fieldType.getColumnDefinition() != null) {
                        sb.append("`").append(fieldType.getColumnName()).append("` ").append(fieldType.getColumnDefinition());
                    } else {
                        // appendColumnArg writes the quoted name and type into sb. The four new
                        // lists receive any extra arguments and statements it produces; they are
                        // not kept, so only the column text is executed.
                        connectionSource.getDatabaseType().appendColumnArg(tableName, sb, fieldType,
                                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
                    }
                    // One ALTER per missing column, since SQLite's ADD COLUMN takes a single
                    // column.
                    db.execSQL(sb.toString());
                }
            } else if (type == OPERATION_TYPE.DELETE) {
                String tempName = tableName + "_temp";
                // For table "connection" the old rows move to "connection_temp", freeing the name
                // for the new table.
                db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `" + tempName + "`");
                TableUtils.createTable(connectionSource, clazz);

                // 只拷贝新旧表都有的列
                StringBuilder columns = new StringBuilder();
                // Example: old columns id, token, extra and bean columns id, token,
                // last_access_time give "`id`,`token`". extra is dropped, and last_access_time
                // gets its default in the copied rows.
                for (FieldType fieldType : fieldTypes) {
                    if (oldColumns.contains(fieldType.getColumnName())) {
                        if (columns.length() > 0) {
                            columns.append(",");
                        }
                        columns.append("`").append(fieldType.getColumnName()).append("`");
                    }
                }
                // If no bean column existed before, nothing is copied, and the old rows are lost
                // when the temp table is dropped.
                if (columns.length() > 0) {
                    db.execSQL("INSERT INTO `" + tableName + "` (" + columns + ") SELECT " + columns + " FROM `" + tempName + "`");
                }
                db.execSQL("DROP TABLE `" + tempName + "`");
            }
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * 表中现有的列名
     */
    private static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
        try {
            int index = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(index));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return columns;
    }
}
