package com.zallarex.mobilenumberlocationtracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallarex.mobilenumberlocationtracker.db.ExDatabase;
import com.zallarex.mobilenumberlocationtracker.model.NumberModel;

import java.io.IOException;

/**
 * Looks up a number's prefix in per-country tables held by ExDatabase. openDatabase must run
 * before getNumberDetails, otherwise database is null.
 */
public class NumberLookup {

    Context context;
    ExDatabase dbHelper;
    SQLiteDatabase database;

    public NumberLookup(Context context) {
        this.context = context;
        dbHelper = new ExDatabase(context);
    }

    public NumberLookup createDatabase() {
        try {
            dbHelper.createDatabase();
            android.util.Log.e("Arlo", "createdDatabase successfully");
        } catch (IOException ioe) {


            android.util.Log.e("error", ioe.toString() + "  UnableToCreateDatabase");

            // A missing database is turned into an Error, so startup cannot carry on without it.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public NumberModel getNumberDetails(String usernumer, String countrynmae) {


        NumberModel numbersInfo = null;
        try {
            Log.e("ExternalAdapter", "Arlo getCountryDetails: " + countrynmae);
            Cursor mental1 = null;
            // UnitedStates and Canada both read indiadb. Any other name maps to "<name>db", for
            // example "Brazil" gives the table Brazildb.
            if (countrynmae.equalsIgnoreCase("UnitedStates")) {
                mental1 = database.rawQuery("select  *  from indiadb", null);
            } else if (countrynmae.equalsIgnoreCase("Canada")) {

                mental1 = database.rawQuery("select  *  from indiadb", null);
            } else {

                // Table names cannot be bound as parameters, so the name is quoted as an identifier
                mental1 = database.rawQuery("select  *  from \"" + (countrynmae + "db").replace("\"", "\"\"") + "\"", null);
            }
            if (mental1 != null) {
                mental1.moveToNext();
            }

            // Every row is scanned, and the last row whose column 0 is a prefix of the number
            // wins. For example, if rows "91" and "9198" both match, the later one decides. Column
            // 3 is not read. null is returned when nothing matches.
            if (mental1.getCount() > 0) {
                mental1.moveToFirst();
                for (int i = 0; i < mental1.getCount(); i++) {
                    if (usernumer.startsWith(mental1.getString(0))) {
                        numbersInfo = new NumberModel();
                        numbersInfo.setMobilenumber(mental1.getString(0));
                        numbersInfo.setOperatorname(mental1.getString(1));
                        numbersInfo.setStatename(mental1.getString(2));
                        numbersInfo.setLat(mental1.getString(4));
                        numbersInfo.setLang(mental1.getString(5));

                    }
                    mental1.moveToNext();

                }

            }
            mental1.close();


        } catch (Exception mSQLException) {
            android.util.Log.e("ccc", "getTestData >>" + mSQLException.toString());
            throw mSQLException;
        }
        return numbersInfo;
    }

    public NumberLookup openDatabase() {
        try {
            // The helper's own handle is closed before a readable database is taken from it.
            dbHelper.openDataBase();
            dbHelper.close();
            database = dbHelper.getReadableDatabase();

        } catch (SQLException mSQLException) {
            android.util.Log.e("error", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        dbHelper.close();
    }
}
