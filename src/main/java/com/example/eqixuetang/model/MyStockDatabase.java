/*
 * A Room database over the MyStockData table in the file my_stock.db, built on first use and then
 * shared by the whole process. The volatile field with double-checked locking lets concurrent
 * first callers build only one instance.
 */
package com.example.eqixuetang.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {MyStockData.class}, version = 1, exportSchema = false)
public abstract class MyStockDatabase extends RoomDatabase {
    private static volatile MyStockDatabase instance;

    public abstract MyStockDao getMyStockDao();

    /**
     * The one instance, with queries allowed on the main thread.
     */
    public static MyStockDatabase getInstanceAllowMain(Context context) {
        if (instance == null) {
            synchronized (MyStockDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    MyStockDatabase.class, "my_stock.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
