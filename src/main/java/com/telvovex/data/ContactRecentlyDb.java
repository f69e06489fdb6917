/*
 * SQLite store of recently used contacts per user, kept in one user_recently table that onCreate
 * creates. addContactRecent drives the other helpers: it counts the user's rows, deletes the
 * oldest one when there are 20 or more, then either refreshes the timestamp of an existing
 * contact_id and user_id pair or inserts a new row stamped with DATETIME(). Each helper first
 * writes its statement into the shared sql field. searchRecently returns an open cursor that the
 * caller must close.
 */
package com.telvovex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.data.entity.ContactRecentModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收件人最近查询表
 *
 */
public class ContactRecentlyDb extends SQLiteOpenHelper {
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
    /**
     * Name used by the one-argument constructor; the four-argument constructor lets the caller
     * choose the name and version.
     */
    private static final String DATABASE_NAME = "MyRecentlyDb";
    private String sql = "";
    public static ArrayList<Map<String, String>> searchResult ;
    public ContactRecentlyDb(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
    public ContactRecentlyDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; contact_recent_date is
        // filled by DATETIME(), whose text sorts in time order.
        String sql = "CREATE TABLE IF NOT EXISTS user_recently(id INTEGER PRIMARY KEY,user_id VARCHAR(20),contact_id VARCHAR(20),contact_name VARCHAR(20),contact_phone VARCHAR(20),contact_recent_date DATETIME);";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
    /**
     * 往联系人数据库中添加联系人
     * @param contactRecentModel
     * @return
     */
    public boolean addContactRecent(ContactRecentModel contactRecentModel){
    	boolean flag = true;
    	// A null model changes nothing and returns false.
    	if(contactRecentModel != null){
    	    //当前用户的最近查询联系人达到20个时先删除最早的一个
    		int count_limit = searchRecentlyUserCount(contactRecentModel.getUser_id());
    		// The cap is checked before adding, so at 20 rows one is removed and the new row
    		// brings the count back to 20. The delete also runs when the contact is already
    		// stored, which then leaves 19 rows.
    		if(count_limit >= 20){
    			deleteUserRecently(contactRecentModel.getUser_id());
    		}
    		
    	    //如果最近查询数据库中已经存在此联系人，则更新最近联系人的创建时间，否则添加一条联系人信息
    		if(queryUserRecentlyId(contactRecentModel.getContact_id(),contactRecentModel.getUser_id())){
    			flag = updateContactRecentDate(contactRecentModel.getContact_id(),contactRecentModel.getUser_id());
    		}else{
    			sql = "INSERT INTO user_recently(user_id,contact_id, contact_name, contact_phone, contact_recent_date)" +
    					"VALUES(?,?,?,?,DATETIME())"; 
    			SQLiteDatabase dbDatabase = getWritableDatabase();
                // The ids pass through String.valueOf, so a null user or contact id is stored as
                // the text null.
                dbDatabase.execSQL(sql, new Object[]{String.valueOf(contactRecentModel.getUser_id()), String.valueOf(contactRecentModel.getContact_id()), String.valueOf(contactRecentModel.getContact_name()), String.valueOf(contactRecentModel.getContact_phone())});
                dbDatabase.close();
    		}	
    	}else{
    		flag = false;
    	}
        return flag;
    }
    
    /**
     * 更新联系人最新联系的时间
     * @return
     */
    public boolean updateContactRecentDate(String contact_id,String user_id){
    	// An empty contact_id returns false without writing; a null contact_id passes this check.
    	if(!"".equals(contact_id)){
    		SQLiteDatabase dbDatabase = getWritableDatabase();
    		sql = "UPDATE user_recently SET contact_recent_date=DATETIME() WHERE contact_id=? and user_id=?";
    		dbDatabase.execSQL(sql, new Object[]{String.valueOf(contact_id), String.valueOf(user_id)});
    		dbDatabase.close();
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * 删除最近联系人中创建时间最早的那个
     *@return
     */
    public boolean deleteUserRecently(String user_id){
    	boolean flag = false;
    	SQLiteDatabase dbDatabase = getReadableDatabase();
    	int id = 0;
    	
    	if(!"".equals(user_id)){
    		
        	//查询创建时间 (contact_recent_date) 最早的id值
        	sql = "SELECT id FROM user_recently where user_id=? ORDER BY contact_recent_date, id LIMIT 1";
        	Cursor myCursor = dbDatabase.rawQuery(sql,new String[]{String.valueOf(user_id)});
        	if(myCursor != null){
        		// With LIMIT 1 at most one row is read; if the user has no rows, id stays 0 and
        		// the DELETE below matches nothing.
        		while(myCursor.moveToNext())
    			{
    				id = myCursor.getInt(0);
    			}
        	}
        	myCursor.close();	
        	sql = "DELETE FROM user_recently WHERE user_id=? AND id="+id;
    		dbDatabase.execSQL(sql, new Object[]{String.valueOf(user_id)});
    		dbDatabase.close();
    		// Returns true for any non-empty user_id, whether or not a row was removed.
    		flag = true;
    	}
    	return flag;
    }
    
    /**
     * 根据联系人ID查询是否有
     * @param contact_id
     * @return
     */
    public boolean queryUserRecentlyId(String contact_id,String user_id){
    	if(!"".equals(contact_id)){
    		sql = "SELECT id, user_id,contact_id, contact_name, contact_phone, contact_recent_date FROM user_recently WHERE contact_id=? and user_id=?";
    		SQLiteDatabase dbDatabase = getReadableDatabase();
            Cursor myCursor = dbDatabase.rawQuery(sql,new String[]{String.valueOf(contact_id), String.valueOf(user_id)});
            if(myCursor.getCount() > 0){
            	myCursor.close();
            	dbDatabase.close();
            	return true;
            }else{
            	myCursor.close();
            	dbDatabase.close();
            	return false;
            }
            
    	}else{
    		return false;
    	}
    }
    
    /**
     * 取某个指定用户的最近联系人，按最近联系时间倒序
     * @return
     */
    public Cursor searchRecently(String user_id){
    	// Descending order on the DATETIME() text puts the most recently used contact first. The
    	// database is left open because the returned cursor still reads from it.
    	sql = "SELECT id, user_id,contact_id, contact_name, contact_phone, contact_recent_date FROM user_recently where user_id=? ORDER BY contact_recent_date desc";
    	SQLiteDatabase dbDatabase = getReadableDatabase();
        return dbDatabase.rawQuery(sql,new String[]{String.valueOf(user_id)});
    }
    
    /**
     * 查询某个用户的最近联系人条数
     * @return
     */
    public int searchRecentlyUserCount(String user_id){
    	sql = "SELECT COUNT(*) FROM user_recently where user_id=?";
    	int cout = 0;
    	SQLiteDatabase dbDatabase = getReadableDatabase();
    	Cursor myCursor = dbDatabase.rawQuery(sql,new String[]{String.valueOf(user_id)});
    	if(myCursor != null){
    		while(myCursor.moveToNext())
			{
				// COUNT(*) yields exactly one row, so cout is set once; a user with no rows gives
				// 0.
				cout = myCursor.getInt(0);
			}
    	}
    	myCursor.close();
    	dbDatabase.close();
    	return cout;
    }
}
