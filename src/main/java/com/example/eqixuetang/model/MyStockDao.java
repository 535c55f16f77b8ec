/*
 * Room access to the watchlist table: lists all rows by ascending id, inserts a row or overwrites
 * the one with the same id, and deletes by id.
 */
package com.example.eqixuetang.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MyStockDao {
    @Query("SELECT * FROM MyStockData ORDER BY id ASC")
    List<MyStockData> getAllMyStocks();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MyStockData myStockData);

    @Delete
    void delete(MyStockData myStockData);
}
