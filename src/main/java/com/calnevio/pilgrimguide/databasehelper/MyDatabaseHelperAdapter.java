/*
 * Stores location fixes in the SQLite table LOCATION. insertData writes latitude, longitude and
 * time as text, and getAllLocation reads back at most 200 rows, newest Time first, parsing them
 * into TempLocation objects. The inner MyHelper creates the table the first time the database is
 * opened and drops and rebuilds it when DATABASE_VERSION changes. Both adapter methods open the
 * database through that helper.
 */
package com.calnevio.pilgrimguide.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnevio.pilgrimguide.Utils.Message;
import com.calnevio.pilgrimguide.models.TempLocation;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseHelperAdapter {

    Context context;
    MyHelper myHelper;
    public MyDatabaseHelperAdapter(Context context)
    {
        this.context=context;
        myHelper=new MyHelper(context);
    }


   /**
    * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
    */
   public long insertData(TempLocation tmpL)
   {
       SQLiteDatabase dbb = myHelper.getWritableDatabase();
       ContentValues contentValues = new ContentValues();

       // All three values are stored as strings, so getAllLocation must parse them back into
       // double and long.
       contentValues.put(MyHelper.LATITUDE, String.valueOf(tmpL.getLati()));
       contentValues.put(MyHelper.LONGITUDE, String.valueOf(tmpL.getLng()));
       contentValues.put(MyHelper.TIME, String.valueOf(tmpL.getTime()));

       long id = dbb.insert(MyHelper.TABLE_NAME, null, contentValues);
       return id;

     }



    class MyHelper extends SQLiteOpenHelper
    {


        private static final String DATABASE_NAME = "locationmanagement";
        /**
         * Raising this number makes onUpgrade drop the table, which deletes every stored location.
         */
        private static final int DATABASE_VERSION  = 1;

        private static final String TABLE_NAME   = "LOCATION";
        private static final String UID = "_id";
        private static final String LATITUDE = "Latitude";
        private static final String LONGITUDE = "Longitude";
        private static final String TIME = "Time";

        /**
         * Every data column is VARCHAR, so SQLite compares Time as text. For example, "999" sorts
         * above "1000" in descending order, and the order matches numeric order only while all
         * times have the same digit count.
         */
        private static final String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+" ("+UID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                LATITUDE+" VARCHAR(255), "+LONGITUDE+" VARCHAR(255), "+TIME+" VARCHAR(255));";



        private static final String DROP_TABLE ="DROP TABLE IF EXISTS "+TABLE_NAME;

        private Context context;


        public MyHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            try {
                db.execSQL(CREATE_TABLE);


            } catch (SQLException e) {

                Message.message(context, "Sql Error!");

            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL(DROP_TABLE);
                // onCreate is called again so the dropped table is rebuilt empty in the same
                // upgrade.
                onCreate(db);
            }catch (SQLException e)
            {
                Message.message(context,"Sql Error!");
            }


        }
    }

    public List<TempLocation> getAllLocation()
    {
        SQLiteDatabase dbb = myHelper.getWritableDatabase();
        String [] columns = {MyHelper.UID,MyHelper.LATITUDE,MyHelper.LONGITUDE,MyHelper.TIME};
        // The last argument is the row limit, so only the 200 rows with the highest Time are
        // returned.
        Cursor cursor = dbb.query(MyHelper.TABLE_NAME,columns,null,null,null,null,MyHelper.TIME+" DESC","200");
        List<TempLocation> tmpList = new ArrayList<>();
        while(cursor.moveToNext())
        {
            // Cursor indexes follow the order of the columns array. Index 0 holds _id and is not
            // read.
            String tmpLatitude = cursor.getString(1);
            String tmpLongitude = cursor.getString(2);
            String tmpTime = cursor.getString(3);

            TempLocation tmpL = new TempLocation(Double.parseDouble(tmpLatitude),Double.parseDouble(tmpLongitude),Long.parseLong(tmpTime));
            tmpList.add(tmpL);
        }
        // The cursor is closed after reading, and the database itself stays open through the
        // helper.
        cursor.close();

        return  tmpList;
    }


}
