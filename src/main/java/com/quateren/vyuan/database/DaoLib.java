/*
 * Stores and queries a lookup dictionary in the TABLE_LIB SQLite table, with SUBCLASS and
 * ITEM_TEXT kept DES-encrypted through DesUtils. Lookups therefore encrypt the subclass before
 * matching and decrypt text after reading. initLocalDataDictionary clears the table and version,
 * then reads the dataCache4.ddb asset, Base64-decodes it and parses it with Gson into CGI604. It
 * inserts every item in one transaction and stores the version in shared preferences. Queries
 * return an empty list, false or zero on blank input or any error.
 */
package com.quateren.vyuan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quateren.vyuan.base64.Base64;
import com.quateren.vyuan.net.api.cgi.CGI604;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.DesUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DaoLib implements TableLib {

	private static final String TAG = "DaoLib";
	private static DaoLib dao = null;


	/**
	 * A null handle is only logged. Later query methods then catch the resulting exception, but
	 * clearDataDictionary does not.
	 */
	private SQLiteDatabase mDb;

	private DaoLib() {
		mDb = MyDatabase.getInstance().getSqlDateBase();
		if (null == mDb) {
			AppLog.e(TAG, "初始化数据库错误", null);
		}
	}

	/**
	 * Lazily creates the single instance on first call, without synchronization.
	 */
	public static final DaoLib getInstance() {
		if (null == dao) {
			dao = new DaoLib();
		}
		return dao;
	}

	/*****************************************************************************
	 * TABLE_LIB
	 ******************************************************************************/
	/**
	 * 通过category查询数据字典
	 */
	public ArrayList<CGI604.CGI604_C01> getListDataDictionary(String subclassString) {
		ArrayList<CGI604.CGI604_C01> subclassValues = new ArrayList<CGI604.CGI604_C01>();
		if (!TextUtils.isEmpty(subclassString)) {
			Cursor cursor = null;
			try {
				String selection = "SUBCLASS = ?";
				// Matching an encrypted column only works if DesUtils gives the same ciphertext
				// for the same input each time.
				String[] selectionArgs = new String[] { 
						encoding(subclassString)
						};
				String orderBy = "ITEM_ID ASC ";
				cursor = mDb.query("TABLE_LIB", null, selection, selectionArgs,
						null, null, orderBy);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						try {
							// Column indexes come from TableLib. Rows whose text decrypts to null
							// or empty are skipped, and a failing row is logged without stopping
							// the loop.
							long key = cursor.getLong(INDEX_ITEM_ID);
							String value = cursor.getString(INDEX_ITEM_TEXT);
							value = decoding(value);
							if (key != -1 && !TextUtils.isEmpty(value)) {
								CGI604.CGI604_C01 subclassValue = new CGI604.CGI604_C01();
								subclassValue.setKey(key);
								subclassValue.setValue(value);
								subclassValues.add(subclassValue);
							}
						} catch (Exception e) {
							AppLog.e(TAG, "查询数据字典失败  category2="
											+ subclassString, e);
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				AppLog.e(TAG, "查询数据字典失败  category="
								+ subclassString, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return subclassValues;
	}

	/**
	 * 通过key 和 category 校验数据字典
	 */
	public boolean verifyDataDictionaryKey(String subclass, String key) {
		boolean bool = false;
		if (!TextUtils.isEmpty(subclass) && !TextUtils.isEmpty(key)) {
			Cursor cursor = null;
			try {
				String selection = "SUBCLASS = ? and ITEM_ID = ?";
				String[] selectionArgs = new String[] { 
						encoding(subclass),
						key };
				cursor = mDb.query("TABLE_LIB", null, selection, selectionArgs,
						null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					// True when at least one row matches the pair.
					bool = true;
				}
			} catch (Exception e) {
				AppLog.e(TAG, "校验数据字典失败 category=" + subclass
								+ ", key=" + key, e);
				bool = false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return bool;
	}

	/**
	 * 获得本地数据字典版本号
	 */
	public int getLocalDataDictionaryVersion() {
		// 0 means the dictionary was never loaded or was cleared.
		return SharedPreferencesUtils.getInt("ID_DICTIONARY_VERSION", 0);
	}
	
	/**
	 * 初始化解析assets数据字典并存储
	 */
	public boolean initLocalDataDictionary() {
		AppLog.d(TAG, "初始化数据字典");
		// Clearing runs outside the transaction, so a failed import leaves an empty table with
		// version 0.
		clearDataDictionary();
		boolean success = false;
		try {
			String jsonStr = CommonUtils.getAssetString("dataCache4.ddb");
			boolean isCiphertext = true;
			if (isCiphertext){
				// isCiphertext is fixed at true, so the asset is always Base64-decoded.
				jsonStr = Base64.decode(jsonStr);
			}
			Gson gson = new Gson();
			CGI604 bean = gson.fromJson(jsonStr, CGI604.class);
			// An unparsable or empty asset gives a null bean, and the exception is caught, so the
			// method returns false.
			int version = bean.getVersion();
			mDb.beginTransaction();
			// With no extras the transaction is never marked successful, the version stays 0, yet
			// success is still returned as true.
			if (null != bean.getExtras() && bean.getExtras().size() > 0) {
				Set<Map.Entry<String, ArrayList<CGI604.CGI604_C01>>> entrys = bean
						.getExtras().entrySet();
				for (Map.Entry<String, ArrayList<CGI604.CGI604_C01>> entry : entrys) {
					if (TextUtils.isEmpty(entry.getKey())
							|| null == entry.getValue()) {
						continue;
					}
					ArrayList<CGI604.CGI604_C01> values = entry.getValue();
					for (CGI604.CGI604_C01 dataItem : values) {			
						ContentValues cv = new ContentValues();
						String subClass = entry.getKey();
						String value =  dataItem.getValue();
						subClass = encoding(subClass);
						// An empty item value makes encoding return null, so ITEM_TEXT is stored
						// as null and later skipped by getListDataDictionary.
						value = encoding(value);
						cv.put("SUBCLASS", subClass);
						cv.put("ITEM_ID", dataItem.getKey());
						cv.put("ITEM_TEXT", value);
						// The second ID and text columns receive the same values as the first
						// ones.
						cv.put("ITEM_ID2", dataItem.getKey());
						cv.put("ITEM_TEXT2", value);
						try {
							// SQLiteDatabase.insert reports most errors by returning -1. Either
							// way a bad row is skipped while the rest still commit.
							mDb.insert("TABLE_LIB", null, cv);
						} catch (Exception e) {
							AppLog.d(TAG, "添加数据字典错误:", e);
						}
					}
				}
				mDb.setTransactionSuccessful();
				// The version is written before endTransaction in the finally block performs the
				// commit.
				SharedPreferencesUtils.put("ID_DICTIONARY_VERSION", version);
			}
			success = true;
			AppLog.d(TAG, "initLocalDataDictionary() success");
		} catch (Exception e) {
			AppLog.e(TAG, "initLocalDataDictionary() error", e);
		} finally {
			// Rolls back unless setTransactionSuccessful ran; nothing to end when the asset failed first.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
		}
		return success;
	}
	/**
	 * Returns null for empty input or on encryption failure; a new DesUtils is created per call.
	 */
	private String encoding(String str){
		String retStr = null;
		try {
			if(!TextUtils.isEmpty(str)){
				retStr = new DesUtils().encrypt(str);
			}
		} catch (Exception e) {
			AppLog.e(TAG, "encoding encrypt:", e);
		}
		return retStr;
	}
	
	/**
	 * Returns null for empty input or on decryption failure, which callers treat as a missing
	 * value.
	 */
	private String decoding(String str){
		String retStr = null;
		try {
			if(!TextUtils.isEmpty(str)){
				retStr = new DesUtils().decrypt(str);
			}
		} catch (Exception e) {
			AppLog.e(TAG, "decoding decrypt:", e);		
		}
		return retStr;
	}

	/**
	 * 清空数据字典表
	 */
	public void clearDataDictionary() {
		// A null where-clause deletes every row.
		mDb.delete("TABLE_LIB", null, null);
		clearDataDictionaryVersion();
	}

	/**
	 * 清空数据字典版本号
	 */
	public void clearDataDictionaryVersion() {
		SharedPreferencesUtils.put("ID_DICTIONARY_VERSION", 0);
	}

	/**
	 * 获得 列表个数
	 */
	public int getCount(String subclass) {
		int categoryCount = 0;
		if (!TextUtils.isEmpty(subclass)) {
			Cursor cursor = null;
			try {
				String selection = "SUBCLASS = ?";
				String[] selectionArgs = new String[] { 
						encoding(subclass) };
				String orderBy = "ITEM_ID ASC ";// 从小到大
				cursor = mDb.query("TABLE_LIB", null, selection, selectionArgs,
						null, null, orderBy);
				if (cursor != null) {
					// The ordering has no effect on the count.
					categoryCount = cursor.getCount();
				}
			} catch (Exception e) {
				AppLog.e(TAG,
								"获得类别个数 category=" + subclass, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return categoryCount;
	}

	// 校验数据完整性
	public boolean checkDataIntegrity() {
		// True only when each of the nine subclasses has at least one row. Checking stops at the
		// first empty subclass.
		boolean isIntegrity = false;
		int educationCount = getCount("education");
		if (educationCount > 0) {
			int marriageCount = getCount("marriage");
			if (marriageCount > 0) {
				int salaryCount = getCount("salary");
				if (salaryCount > 0) {
					int nationCount = getCount("nation");
					if (nationCount > 0) {
						int occupationCount = getCount("occupation");
						if (occupationCount > 0) {
							int bloodTypeCount = getCount("bloodType");
							if (bloodTypeCount > 0) {
								int houseCount = getCount("house");
								if (houseCount > 0) {
									int carCount = getCount("car");
									if (carCount > 0) {
										int childCount = getCount("children");
										if (childCount > 0) {
											isIntegrity = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isIntegrity;
	}
	
}
