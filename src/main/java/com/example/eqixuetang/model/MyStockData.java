/*
 * A watchlist row that Room stores and that can also travel in a Parcel. Quote values are kept as
 * strings, and id is the primary key, so the DAO's REPLACE insert of an existing id overwrites
 * that row. The Parcel constructor reads the fields in the order writeToParcel writes them, so the
 * two must change together.
 */
package com.example.eqixuetang.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A watchlist row; rows are listed by ascending id, so a smaller id is nearer the top.
 */
@Entity
public class MyStockData implements Parcelable {
    @PrimaryKey
    public Integer id;
    public String name;
    public String current;
    public String close;
    public String upDown;
    public String high;
    public String low;
    public String total_amount;

    public MyStockData() {
    }

    @Ignore
    public MyStockData(Integer id, String name, String current, String high, String low,
                       String upDown, String total_amount) {
        // Takes high and low before upDown, reorders them for the full constructor and leaves
        // close null.
        this(id, name, current, null, upDown, high, low, total_amount);
    }

    @Ignore
    public MyStockData(Integer id, String name, String current, String close, String upDown,
                       String high, String low, String total_amount) {
        this.id = id;
        this.name = name;
        this.current = current;
        this.close = close;
        this.upDown = upDown;
        this.high = high;
        this.low = low;
        this.total_amount = total_amount;
    }

    protected MyStockData(Parcel in) {
        // readValue matches writeValue, so a null id comes back as null.
        this((Integer) in.readValue(Integer.class.getClassLoader()), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(current);
        dest.writeString(close);
        dest.writeString(upDown);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(total_amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyStockData> CREATOR = new Creator<MyStockData>() {
        @Override
        public MyStockData createFromParcel(Parcel in) {
            return new MyStockData(in);
        }

        @Override
        public MyStockData[] newArray(int size) {
            return new MyStockData[size];
        }
    };
}
