/*
 * Reads and writes the enterprise address book and the running rooms in the shared app database,
 * through one lazily made instance. Departments and employees are written in bulk inside
 * transactions, where a row with the same id is replaced, and are read back as model objects. Each
 * employee that is read gets its index letter from letterOf, and employee lists are sorted by
 * BY_LETTER. Room rows are kept one per conference number, and every room read puts the newest
 * first, so callers take element 0 as the newest room. Each method fetches the database through
 * sqliteDB() on each call instead of holding it.
 */
package com.brinofen.sinldo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinofen.sinldo.consult.util.ContactComparator;
import com.brinofen.sinldo.model.conference.Interphone;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.utils.LogUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The enterprise address book (tables department and employee) and the running talk rooms and
 * chat rooms (table capability).
 */
public class DeptEmploSQlManager extends AbstractSQLManager {

	/**
	 * Set on the first getInstance call; the synchronized getter stops two threads from each
	 * making an instance.
	 */
	private static DeptEmploSQlManager mInstance;

	/** Employees by letter ("#" last), then by the spelling of the name: the order the list's search keeps. */
	private static final Comparator<Employee> BY_LETTER = new ContactComparator();

	public static synchronized DeptEmploSQlManager getInstance() {
		if (mInstance == null) {
			mInstance = new DeptEmploSQlManager();
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance; the inherited constructor has
	 * already opened the database and run createTable.
	 */
	private DeptEmploSQlManager() {
	}

	/** Removes every department and employee. */
	public void deleteEnterpriseBook() {
		SQLiteDatabase db = sqliteDB();
		db.delete("department", null, null);
		db.delete("employee", null, null);
	}

	public void insertDepartments(List<Department> departments) {
		if (departments == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		// One transaction covers the whole list: if an insert throws, endTransaction runs without
		// setTransactionSuccessful and every row is rolled back. A null list writes nothing.
		db.beginTransaction();
		try {
			for (Department dept : departments) {
				ContentValues values = new ContentValues();
				values.put("ID", dept.getId());
				values.put("NAME", dept.getDepartmentName());
				values.put("PARENT_ID", dept.getParentId());
				// ID is the primary key, so a department already stored under this id is replaced,
				// not duplicated.
				db.insertWithOnConflict("department", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertEmployees(List<Employee> employees) {
		if (employees == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		db.beginTransaction();
		try {
			for (Employee emp : employees) {
				ContentValues values = new ContentValues();
				values.put("ID", emp.getId());
				values.put("DEPT_ID", emp.getDepartmentId());
				values.put("DISPLAY_NAME", emp.getDisplayName());
				values.put("MOBILE_NUM", emp.getMobileNum());
				values.put("EMAIL", emp.getEmail());
				values.put("EXT_NUMBER", emp.getExtNumber());
				values.put("QQ", emp.getQq());
				values.put("URL_MD5", emp.getUrlmd5());
				values.put("VOIPACCOUNT", emp.getVoipaccount());
				values.put("WORK_POSITION", emp.getWorkPosition());
				// The same replace rule applies here: an employee sent again with a known ID has
				// all its columns overwritten.
				db.insertWithOnConflict("employee", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Number of direct sub departments of this department (0 = the top level). */
	public int queryChildDeptCount(int deptId) {
		// The int id is bound as its decimal string, for example 7 becomes "7".
		return count("SELECT COUNT(*) FROM department WHERE PARENT_ID=?", deptId);
	}

	/**
	 * The direct sub departments of this department (0 = the top level) by id, each with its
	 * number of sub departments and of employees.
	 */
	public List<Department> queryDepartments(int parentId) {
		List<Department> list = new ArrayList<Department>();
		Cursor cursor = null;
		try {
			// The two correlated subqueries count the sub departments and the employees of each
			// row, so one query fills both counts; the cursor indexes 0 to 4 below follow this
			// select list.
			cursor = sqliteDB().rawQuery("SELECT d.ID, d.NAME, d.PARENT_ID,"
					+ " (SELECT COUNT(*) FROM department s WHERE s.PARENT_ID=d.ID),"
					+ " (SELECT COUNT(*) FROM employee e WHERE e.DEPT_ID=d.ID)"
					+ " FROM department d WHERE d.PARENT_ID=? ORDER BY d.ID", new String[]{String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				Department dept = new Department();
				dept.setId(cursor.getInt(0));
				dept.setDepartmentName(cursor.getString(1));
				dept.setParentId(cursor.getInt(2));
				dept.setSubDeptCount(cursor.getInt(3));
				// Index 4 is the employee count, and it is stored as the child count.
				dept.setChildCount(cursor.getInt(4));
				list.add(dept);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The employees of this department (0 or less = all), sorted by letter and name. */
	public List<Employee> queryEmployees(int deptId) {
		// Example: deptId 12 binds "12" and filters on it; deptId 0 or -1 passes no filter and
		// returns the whole table.
		List<Employee> list = deptId > 0
				? queryEmployees("DEPT_ID=?", String.valueOf(deptId))
				: queryEmployees(null);
		// Rows arrive ordered by ID and Collections.sort is stable, so employees that BY_LETTER
		// ranks as equal keep their ID order.
		Collections.sort(list, BY_LETTER);
		return list;
	}

	/** The employee with this id, or null. */
	public Employee queryEmployee(long id) {
		List<Employee> list = queryEmployees("ID=?", String.valueOf(id));
		// ID is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The employee with this mobile number, or null. */
	public Employee queryEmployeeName(String mobile) {
		if (mobile == null) {
			return null;
		}
		// MOBILE_NUM is not unique; when several rows match, the one with the lowest ID is
		// returned, because the helper orders by ID.
		List<Employee> list = queryEmployees("MOBILE_NUM=?", mobile);
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Employee> queryEmployees(String where, String... args) {
		List<Employee> list = new ArrayList<Employee>();
		Cursor cursor = null;
		try {
			// With no filter the selection args are dropped. Query errors are not caught here and
			// reach the caller, while the finally block still closes the cursor.
			cursor = sqliteDB().query("employee", null, where, where == null ? null : args, null, null, "ID");
			while (cursor.moveToNext()) {
				Employee emp = new Employee();
				emp.setId(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
				emp.setDepartmentId(cursor.getInt(cursor.getColumnIndexOrThrow("DEPT_ID")));
				emp.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME")));
				emp.setMobileNum(cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM")));
				emp.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
				emp.setExtNumber(cursor.getString(cursor.getColumnIndexOrThrow("EXT_NUMBER")));
				emp.setQq(cursor.getString(cursor.getColumnIndexOrThrow("QQ")));
				emp.setUrlmd5(cursor.getString(cursor.getColumnIndexOrThrow("URL_MD5")));
				emp.setVoipaccount(cursor.getString(cursor.getColumnIndexOrThrow("VOIPACCOUNT")));
				emp.setWorkPosition(cursor.getString(cursor.getColumnIndexOrThrow("WORK_POSITION")));
				// The letter is derived and not stored, so it is worked out again on every read.
				emp.letter = letterOf(emp.getDisplayName());
				list.add(emp);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Upper-case first letter of the name's pinyin (or of a Latin name); "#" otherwise. */
	private static String letterOf(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = name.charAt(0);
		// For a Chinese character pinyin4j returns its readings, and the first letter of the first
		// reading is used: "张三" gives "zhang1", then 'z', then "Z". For other characters the array
		// is null, so c stays as it is: "alice" gives "A".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		// Only A to Z are kept; a digit or symbol as the first character, such as "9", gives "#".
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Stores a running room; a row with the same conference number is replaced. */
	public void insertCapability(Interphone interphone) {
		if (interphone == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		// Deleting by conference number first keeps at most one row per room, and the new row gets
		// a fresh ID.
		db.delete("capability", "CONFNO=?", new String[]{String.valueOf(interphone.getConferenceNo())});
		ContentValues values = new ContentValues();
		values.put("CONFNO", interphone.getConferenceNo());
		values.put("DATE", interphone.getDate());
		values.put("CREATOR", interphone.getCreator());
		values.put("TYPE", interphone.getType());
		values.put("CONTACTID", interphone.getContactId());
		db.insert("capability", null, values);
	}

	public void clearCapability() {
		sqliteDB().delete("capability", null, null);
	}

	/** Every running room, newest first. */
	public List<Interphone> queryCapability() {
		return queryInterphones(null);
	}

	/** The newest running room of this conversation, or null. */
	public Interphone queryInterphoneByContactId(String contactId) {
		if (contactId == null) {
			return null;
		}
		List<Interphone> list = queryInterphones("CONTACTID=?", contactId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The conference number of the newest running room of this conversation, or null. */
	public String queryCapabilityByContactId(String contactId) {
		Interphone interphone = queryInterphoneByContactId(contactId);
		// The null check in queryInterphoneByContactId covers this method too, so a null contact
		// id gives null here as well.
		return interphone == null ? null : interphone.getConferenceNo();
	}

	/** The newest running room, or null. */
	public Interphone queryProgressInterphone() {
		List<Interphone> list = queryInterphones(null);
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Interphone> queryInterphones(String where, String... args) {
		List<Interphone> list = new ArrayList<Interphone>();
		Cursor cursor = null;
		try {
			// Newest DATE first, and for equal dates the row inserted later comes first, so
			// element 0 is the newest room for every caller.
			cursor = sqliteDB().query("capability", null, where, where == null ? null : args, null, null,
					"DATE DESC, ID DESC");
			while (cursor.moveToNext()) {
				Interphone interphone = new Interphone(cursor.getString(cursor.getColumnIndexOrThrow("CONFNO")),
						cursor.getLong(cursor.getColumnIndexOrThrow("DATE")),
						cursor.getString(cursor.getColumnIndexOrThrow("CREATOR")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TYPE")));
				interphone.setContactId(cursor.getString(cursor.getColumnIndexOrThrow("CONTACTID")));
				list.add(interphone);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private int count(String sql, Object arg) {
		Cursor cursor = sqliteDB().rawQuery(sql, new String[]{String.valueOf(arg)});
		try {
			// A COUNT query without GROUP BY yields one row; the 0 covers a cursor that has none.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
