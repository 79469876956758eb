/*
 * Keeps device tuples in a SQLite table named tuple, keyed by lower-case MAC and opened for
 * writing once in the constructor. importCSV replaces the whole table from a PID,Secret,MAC file.
 * get and listUpdated read rows back through readTuple, and setUpdateFlag and cleanUpdateFlag set
 * or clear updateTime, which the service reads to decide whether a device still needs an update.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class DeviceTupleList {
    public Context context;
    public SQLHelper sqlHelper;
    public SQLiteDatabase db;

    public DeviceTupleList(Context context) {

        sqlHelper=new SQLHelper(context);
        this.context=context;
        db=sqlHelper.getWritableDatabase();
    }

    /**
     * Rows with an empty MAC or secret are skipped, and the MAC is lower-cased to match lookup
     * keys. Because mac is the primary key, SQLiteDatabase.insert on a duplicate fails for that
     * row and returns -1 instead of throwing.
     */
    private void insert(String mac,String secret,int pid){
        if(mac.isEmpty()) return;
        if(secret.isEmpty()) return;

        ContentValues values=new ContentValues();
        values.put("mac",mac.toLowerCase());
        values.put("p_secret",secret);
        values.put("pid",pid);
        db.insert("tuple",null,values);
    }

    private DeviceTuple readTuple(Cursor cursor){
        DeviceTuple tuple=new DeviceTuple(
                cursor.getInt(cursor.getColumnIndex("pid")),
                cursor.getString(cursor.getColumnIndex("p_secret"))
                ,cursor.getString(cursor.getColumnIndex("mac")));
        // updateTime is written by SQLite datetime('now') as UTC text in yyyy-MM-dd HH:mm:ss form,
        // so it is parsed as UTC. A parse failure leaves it null, and the device then counts as
        // not updated.
        if(!cursor.isNull(cursor.getColumnIndex("updateTime"))){
            DateFormat localDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            localDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                tuple.updateTime= localDateFormat.parse(cursor.getString(cursor.getColumnIndex("updateTime")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return tuple;
    }

    public void cleanUpdateFlag(String mac){
        // Exact match on the stored key, so the MAC must be in the same lower-case, colon-free
        // form.
        db.execSQL("update tuple set updateTime=null where mac=?",new String[]{mac});
    }

    public int count(){
        try(Cursor cursor=db.rawQuery("select count(mac) from tuple",null)){
            if(cursor.moveToFirst()){
                return cursor.getInt(0);
            }
        }

        return 0;
    }

    /**
     * Exact match as well; the service passes the normalised MAC. Returns null when no row exists.
     */
    public DeviceTuple get(String mac){
        try(Cursor cursor=db.rawQuery("select mac,p_secret,pid,updateTime from tuple where mac=?",new String[]{mac})){
            if(cursor.moveToFirst()){
                return readTuple(cursor);
            }
        }

        return null;
    }

    public void list(List<DeviceTuple> list){


    }

    /**
     * Every row is deleted before reading, so a file with no valid lines leaves the table empty. A
     * line must split into exactly three fields; a PID that is non-numeric or zero skips the line.
     * For example "12,abc,AABB" stores mac "aabb" with pid 12.
     */
    public void importCSV(File csv){
        try(final InputStream inputStream=new FileInputStream(csv)) {
            //删除所有数据
            db.execSQL("delete from tuple");

            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            //PID,Secret,MAC
            String lineStr = null;

            while ((lineStr = br.readLine()) != null) {
                String[] items=lineStr.split(",");
                if(items==null) continue;
                if(items.length!=3) continue;

                int pid;
                try {
                    pid=Integer.parseInt(items[0]);
                    if(pid==0) continue;
                }catch (NumberFormatException nfe){
                    //ignore nfe
                    continue;
                }

                insert(items[2],items[1],pid);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void listUpdated(String xMac,List<DeviceTuple> list){
        Cursor cursor;
        //如果没有过滤条件，返回所有已更新的数据
        if(AISUtil.isEmptyString(xMac)) {
            cursor = db.rawQuery("select mac,p_secret,pid,updateTime from tuple where updateTime is not null", null);

        }else{
        //返回过滤条件匹配的数据
            cursor = db.rawQuery(
                    "select mac,p_secret,pid,updateTime from tuple where updateTime is not null and mac like ?",
                    new String[]{"%" + xMac + "%"});
        }
        // try-with-resources closes whichever cursor the branch above opened.
        try (Cursor rows = cursor) {
            while (rows.moveToNext()) {
                list.add(readTuple(rows));
            }
        }
    }

    /**
     * 更新完成后设置标记
     * @param mac
     */
    public void setUpdateFlag(String mac){
        // datetime('now') stores UTC text, which readTuple parses back as UTC.
        db.execSQL("update tuple set updateTime=datetime('now') where mac=?",new String[]{mac});
    }

    public class SQLHelper extends SQLiteOpenHelper{

        public SQLHelper(@Nullable Context context)
        {
            // Database file "tuple" at version 1; onCreate builds the table only when the file
            // does not exist yet, and onUpgrade does nothing.
            super(context, "tuple", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            sqLiteDatabase.execSQL(
                    "create table tuple(mac varchar(12) primary key,p_secret varchar(32),pid integer,updateTime DATETIME)"
            );

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }

}
