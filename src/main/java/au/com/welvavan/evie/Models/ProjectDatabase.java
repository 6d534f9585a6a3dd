/*
 * Shares one SQLite helper over project.db, whose tables come from the schema.sql asset. get()
 * keeps a single instance bound to the application context and swaps it, closing the old one, when
 * a different context arrives; current() hands out that instance without a Context. The query
 * helpers read only the first column of the first row, and setUserState makes sure an item's
 * user_state row exists before updating it. A version change drops every table and rebuilds from
 * the schema.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class ProjectDatabase extends SQLiteOpenHelper {

    static final String NAME = "project.db";
    private static final int VERSION = 1;

    private static ProjectDatabase instance;

    private final Context context;

    private ProjectDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    public static synchronized ProjectDatabase get(Context context) {
        // Falls back to the passed context when no application context exists; contexts are
        // compared by reference.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new ProjectDatabase(app);
        }
        return instance;
    }

    /**
     * Null until get() has been called at least once.
     */
    public static synchronized ProjectDatabase current() {
        return instance;
    }

    public String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // No row and an SQL NULL both give null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public int queryInt(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // No row and an SQL NULL both give 0, so a stored 0 cannot be told apart from a
            // missing value.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // an item's row in user_state is made when first needed; then the given columns are set
    public void setUserState(int templateId, int moduleId, String columns, Object... values) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO user_state (template_id, module_id) VALUES (?, ?)", new Object[]{templateId, moduleId});
        // columns is an SQL fragment such as "done = ?, score = ?" whose placeholders take values
        // in order; the two ids are appended for the WHERE, so values [1, 5] become args [1, 5,
        // templateId, moduleId].
        Object[] args = Arrays.copyOf(values, values.length + 2);
        args[values.length] = templateId;
        args[values.length + 1] = moduleId;
        db.execSQL("UPDATE user_state SET " + columns + " WHERE template_id = ? AND module_id = ?", args);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Splits on a semicolon that ends a line or the text, so "CREATE TABLE a(x);\nCREATE TABLE
        // b(y);" runs as two statements while a semicolon inside a line stays in its statement.
        for (String statement : readSchema().split(";\\s*(\\r?\\n|$)")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement.trim());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<String> tables = new ArrayList<>();
        // Names are collected and the cursor closed before any DROP runs; SQLite's internal tables
        // and android_metadata are left alone.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Every stored row is lost here, and the schema is rebuilt from scratch.
        onCreate(db);
    }

    private String readSchema() {
        try (InputStream in = context.getAssets().open("schema.sql")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A missing asset surfaces from onCreate as an IllegalStateException.
            throw new IllegalStateException("schema.sql is missing from the assets", ex);
        }
    }
}
