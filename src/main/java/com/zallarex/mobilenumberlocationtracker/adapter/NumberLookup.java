/*
 * Looks up a phone number's operator, state and coordinates in a local SQLite database through
 * ExDatabase. The order is createDatabase, then openDatabase, then any number of getNumberDetails
 * calls, then close. Both setup methods return this, so they can be chained. Each country name
 * maps to one table, and a number matches a row when it starts with that row's prefix.
 */
package com.zallarex.mobilenumberlocationtracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallarex.mobilenumberlocationtracker.db.ExDatabase;
import com.zallarex.mobilenumberlocationtracker.model.NumberModel;

import java.io.IOException;

public class NumberLookup {

    Context context;
    ExDatabase dbHelper;
    /**
     * Set only by openDatabase; a lookup made before it has run has no database to read.
     */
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

            // The IOException is turned into an Error, so callers are not forced to catch a
            // checked exception.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Reads every row of the chosen table. Each row whose first column is a prefix of usernumer
     * overwrites the result, so the last match in table order wins. With prefixes "98" and "9876",
     * the number "9876543210" gets whichever row comes later. Returns null when nothing matches.
     */
    public NumberModel getNumberDetails(String usernumer, String countrynmae) {


        NumberModel numbersInfo = null;
        try {
            Log.e("ExternalAdapter", "Arlo getCountryDetails: " + countrynmae);
            Cursor cursor = null;
            // "UnitedStates" and "Canada" both read table indiadb. Any other name reads
            // "<name>db", for example "Pakistan" reads Pakistandb.
            if (countrynmae.equalsIgnoreCase("UnitedStates")) {
                cursor = database.rawQuery("select  *  from indiadb", null);
            } else if (countrynmae.equalsIgnoreCase("Canada")) {

                cursor = database.rawQuery("select  *  from indiadb", null);
            } else {

                // Table names cannot be bound as parameters, so the name is quoted as an identifier
                cursor = database.rawQuery("select  *  from \"" + (countrynmae + "db").replace("\"", "\"\"") + "\"", null);
            }
            if (cursor != null) {
                cursor.moveToNext();
            }

            // An empty table skips the loop and returns null; otherwise the scan restarts from the
            // first row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (usernumer.startsWith(cursor.getString(0))) {
                        numbersInfo = new NumberModel();
                        numbersInfo.setMobilenumber(cursor.getString(0));
                        numbersInfo.setOperatorname(cursor.getString(1));
                        numbersInfo.setStatename(cursor.getString(2));
                        // Columns 4 and 5 fill the latitude and longitude fields.
                        numbersInfo.setLat(cursor.getString(4));
                        numbersInfo.setLang(cursor.getString(5));

                    }
                    cursor.moveToNext();

                }

            }
            cursor.close();


        } catch (Exception mSQLException) {
            android.util.Log.e("ccc", "getTestData >>" + mSQLException.toString());
            // Logged and rethrown, so query errors still reach the caller.
            throw mSQLException;
        }
        return numbersInfo;
    }

    /**
     * Calls the helper's openDataBase, closes the helper, then keeps the handle from
     * getReadableDatabase as the database that lookups read.
     */
    public NumberLookup openDatabase() {
        try {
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
