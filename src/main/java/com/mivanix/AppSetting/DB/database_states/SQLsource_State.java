/*
 * Keeps the states in a local SQLite table that is built once from a bundled CSV when the database
 * file is first created. The table is then read through open and GetState2. open must be called
 * before GetState2, since the query uses the database it stores. The schema is at version 1, and
 * onUpgrade does nothing.
 */
package com.mivanix.AppSetting.DB.database_states;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivanix.AppSetting.DB.State;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local states table (id, name), created from assets/states.csv on first open.
 */
public class SQLsource_State extends SQLiteOpenHelper {
    private static final String DB_NAME = "states.db";
    private static final String TABLE = "states";
    private final Context context;
    private SQLiteDatabase database;

    public SQLsource_State(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT NOT NULL)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("states.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 splits only on the first comma, so "7,Name, more" keeps the whole
                // name; a line with no comma is skipped.
                String[] row = line.split(",", 2);
                if (row.length == 2)
                    db.execSQL("INSERT INTO " + TABLE + " (id, name) VALUES (?, ?)", new Object[]{row[0], row[1]});
            }
        } catch (IOException e) {
            // Failing to read the CSV aborts creation with an unchecked exception, so the open
            // that triggered onCreate fails too.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getReadableDatabase();
    }

    /**
     * The rows that the given SQL filter selects, all rows when it is empty.
     */
    public List<State> GetState2(String where) {
        List<State> states = new ArrayList<>();
        Cursor cursor = database.query(TABLE, new String[]{"id", "name"},
                where.trim().isEmpty() ? null : where, null, null, null, null);
        while (cursor.moveToNext())
            states.add(new State(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return states;
    }
}
