/*
 * Reflection-based base class for SQLite data access objects, where each subclass fixes T.
 * getTableName and getGenericClass read that type argument from the subclass's generic superclass
 * to find the @Table name and to build entities. Writes go through insertOrUpdate, delete and
 * markDeleted. Reads go through loadById and loadByCriteria, which map each row onto the entity's
 * public annotated fields in createFromCursor. Most of these methods close the shared helper when
 * they finish, so the next call reopens it. The Cursor-returning query methods leave the database
 * open, and the caller owns the cursor.
 */
package com.pelvinor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvinor.dao.annotations.AnnotationsHelper;
import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.OneToOne;
import com.pelvinor.dao.annotations.PrimaryKey;
import com.pelvinor.dao.annotations.Table;
import com.pelvinor.dao.beans.BaseEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class GenericDAO<T extends BaseEntity> {

	/**
	 * Static, so each DAO constructor overwrites it for every instance; createFromCursor passes it
	 * to the DAOs it builds for related entities.
	 */
	protected static Context context;
	protected DatabaseHelper dbHelper;

	public GenericDAO(Context cxt, DatabaseHelper helper) {
		context = cxt;
		dbHelper = helper;
	}

	protected SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return dbHelper.getReadableDatabase();
	}

	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Delete all records for this table. Do not mark deleted.
	 */
	@Deprecated
	public void deleteAll() {

		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row, unlike markDeleted, which only flags rows.
		db.delete(this.getTableName(), null, null);
		close();
	}

	public void delete(Integer id) {

		try {
			// A null id fails while unboxing inside the try, so it is logged rather than thrown to
			// the caller.
			String[] whereArgs = { Integer.toString(id) };
			SQLiteDatabase db = getWritableDatabase();
			db.delete(this.getTableName(), "_id=?", whereArgs);
		} catch (Exception e) {
			Log.e("Error deleting instance of " + this.getTableName()
					+ " with id: " + id, e.toString());
		} finally {
			close();
		}
	}

	/**
	 * Some tables don't actually delete anything - they mark as deleted by
	 * setting a flag in the database row.
	 * 
	 * The @DeleteMarker must be set in the child class.
	 * 
	 * @param id
	 */
	public void markDeleted(Integer id) {

		// First we get the field annotated as the "DeleteMarker", there should
		// be only one.
		// Get field type annotiatons.
		T ins = loadById(id);
		ContentValues map = new ContentValues();
		// loadById returns null when no live row has this id, so ins.getClass() then throws
		// NullPointerException before any update is attempted.
		Field[] fields = ins.getClass().getFields();

		// Each public field that is a persisted delete marker or dirty marker has its column set
		// to 1, so a single update flags the row as both deleted and dirty.
		for (int i = 0, n = fields.length; i < n; i++) {

			// Only "delete markers" plus normal persisted column types can be
			// used.
			if ((AnnotationsHelper.isDeletedMarkerColumn(fields[i]) || AnnotationsHelper
					.isDirtyMarkerColumn(fields[i]))
					&& AnnotationsHelper.isPersistedColumn(fields[i])) {

				Column column = fields[i].getAnnotation(Column.class);
				map.put(column.name(), 1);
			}
		}

		// With no marker columns there is nothing to update, so the call fails loudly instead.
		if (map.size() == 0) {
			String msg = "No @DeleteMarker annotation specified, or @DeleteMarker is declared without @Column";
			Log.e(msg, null);
			throw new RuntimeException(msg);
		}

		try {

			String whereCond = "_id=?";
			String[] whereArgs = { Integer.toString(id) };
			SQLiteDatabase db = getWritableDatabase();
			// Failures here are only logged, so the caller cannot tell whether the row was marked.
			db.update(this.getTableName(), map, whereCond, whereArgs);

		} catch (Exception e) {
			Log.e("Error deleting instance of " + this.getTableName()
					+ " with id: " + id, e.toString());
		} finally {
			close();
		}
	}

	/**
	 * The entity's primary key decides between insert and update. A null key inserts and returns
	 * the new row id from SQLiteDatabase.insert, which is -1 on failure. A non-null key updates by
	 * the key column and returns that key. Column values come from item.convert().
	 */
	public long insertOrUpdate(T item) throws Exception {

		String whereCond = null;
		String[] whereArgs = null;
		ContentValues map = item.convert();
		boolean isNullPrimaryKey = false;
		long id = 0;

		Field[] fields = item.getClass().getFields();
		for (int i = 0, n = fields.length; i < n; i++) {

			if (AnnotationsHelper.isPrimaryKey(fields[i])) {
				PrimaryKey key = fields[i].getAnnotation(PrimaryKey.class);
				Object primaryKey = fields[i].get(item);

				if (primaryKey == null) {
					isNullPrimaryKey = true;
				} else {
					whereCond = key.name() + "=?";
					whereArgs = new String[] { String.valueOf(primaryKey) };
					// The cast needs the key to be boxed as Integer; for example, key 7 becomes
					// the where argument "7" and the return value 7L.
					id = (int) primaryKey;
				}
			}
		}

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (isNullPrimaryKey) {
				id = db.insert(this.getTableName(), "", map);
			} else {
				db.update(this.getTableName(), map, whereCond, whereArgs);
			}
			// Reached only if the insert or update did not throw SQLException, so endTransaction
			// rolls back otherwise.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("Error updating instance of " + this.getTableName()
					+ " with id: " + Arrays.toString(whereArgs), e.toString());
		} finally {
			db.endTransaction();
			// Closes this database object directly instead of going through close().
			db.close();
		}

		return id;
	}

	public T loadById(Integer id) {

		Cursor cursor = null;
		T item = null;
		// Runs before the try, so a null id throws NullPointerException to the caller.
		String[] whereArgs = { id.toString() };

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Rows with deleted = 1 are excluded, so soft-deleted records load as null, while a
			// NULL flag still counts as live.
			cursor = db.query(this.getTableName(), new String[] {},
					"_id=? and (deleted !=1 or deleted IS NULL)", whereArgs, null, null,
					"");

			// Only the first matching row is mapped.
			if (cursor.moveToFirst()) {
				item = createFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}

		return item;
	}

	public List<T> loadAll() {
		return loadAll("");
	}

	public List<T> loadAll(String orderBy) {
		// An empty where clause and empty arguments select every row, including rows flagged
		// deleted.
		return loadByCriteria("", new String[] {}, orderBy);
	}

	/**
	 * Only used to run raw query selects.
	 * 
	 * @param qry
	 * @param whereArgs
	 * @return
	 * @throws Exception
	 */
	public Cursor query(String qry, String[] whereArgs) throws Exception {
		// The caller must close the returned cursor; the helper is not closed here.
		return getReadableDatabase().rawQuery(qry, whereArgs);
	}

	/*
	 * Return results in regular list instead of cursor.
	 */
	public List<T> loadByCriteria(String tableName, String whereCond,
			String[] whereArgs, String orderBy) {

		Cursor cursor = null;
		List<T> list = new ArrayList<T>();

		try {
			String[] customRestrictions = new String[] {};
			// Appends customRestrictions to the caller's arguments; because it is empty, the
			// arguments pass through unchanged and in order.
			String[] queryClauses = ArrayUtils.addAll(whereArgs,
					customRestrictions);

			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(tableName, null, whereCond, queryClauses, null,
					null, orderBy);

			if (cursor.moveToFirst()) {
				do {
					// A row that fails to map is printed and skipped, so the list can be shorter
					// than the cursor.
					try {
						T item = createFromCursor(cursor);
						list.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

			// The helper is closed once all rows are read, so the returned entities hold no
			// database resources.
			close();
		}

		return list;
	}

	public List<T> loadByCriteria(String whereCond, String[] whereArgs,
			String orderBy) {
		return loadByCriteria(this.getTableName(), whereCond, whereArgs,
				orderBy);
	}

	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy)
			throws Exception {

		return query(this.getTableName(), columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int update(ContentValues values, String strFilter, String[] strArgs) {

		SQLiteDatabase db = getWritableDatabase();
		// Unlike the other writes, this neither catches errors nor closes the helper; it returns
		// the number of rows changed.
		return db.update(this.getTableName(), values, strFilter, strArgs);
	}

	public Cursor query(String strTable, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy)
			throws Exception {

		return getReadableDatabase().query(strTable, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	private Class<T> getGenericClass() {

		// Works only when the runtime class directly extends GenericDAO with a concrete type, for
		// example MealTypeDAO giving MealType; otherwise the cast to ParameterizedType fails.
		ParameterizedType pt = (ParameterizedType) this.getClass()
				.getGenericSuperclass();
		return (Class<T>) pt.getActualTypeArguments()[0];
	}

	private T createInstance() throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {

		// Needs an accessible no-argument constructor on the entity class.
		return getGenericClass().newInstance();
	}

	protected String getTableName() {

		// Stays empty when the entity class has no @Table annotation, and any reflection error is
		// swallowed.
		String tableName = "";
		ParameterizedType pt = (ParameterizedType) this.getClass()
				.getGenericSuperclass();
		Class<T> clazz = (Class<T>) pt.getActualTypeArguments()[0];

		try {
			Annotation[] annotations = clazz.getAnnotations();

			for (int i = 0, n = annotations.length; i < n; i++) {
				if (annotations[i] instanceof Table) {
					Table table = (Table) annotations[i];
					tableName = table.value();
				}
			}
		} catch (Exception e) {
		}

		return tableName;
	}

	private T createFromCursor(Cursor cursor) throws IllegalAccessException,
			InstantiationException, ClassNotFoundException, SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			InvocationTargetException {

		T item = createInstance();
		Field[] fields = item.getClass().getFields();

		for (int i = 0, n = fields.length; i < n; i++) {

			int colIndex;
			Column column;
			Object obj = null;

			// Only the first matching annotation is handled, checked in this order: @Column, then
			// @PrimaryKey, then @OneToOne.
			if (fields[i].isAnnotationPresent(Column.class)) {

				column = fields[i].getAnnotation(Column.class);
				colIndex = cursor.getColumnIndex(column.name());

				// A missing column and an SQL NULL both leave obj null, so the field is set to
				// null.
				if (colIndex >= 0) {
					if (cursor.isNull(colIndex)) {
						obj = null;
					} else
						switch (column.type()) {
						case STRING:
							obj = cursor.getString(colIndex);
							break;
						case INTEGER:
							obj = cursor.getInt(colIndex);
							break;
						case LONG:
							obj = cursor.getLong(colIndex);
							break;
						case DOUBLE:
							obj = cursor.getDouble(colIndex);
							break;
						}
				}
				fields[i].set(item, obj);
			}
			// primary key
			else if (fields[i].isAnnotationPresent(PrimaryKey.class)) {
				PrimaryKey key = fields[i].getAnnotation(PrimaryKey.class);
				colIndex = cursor.getColumnIndex(key.name());

				if (colIndex >= 0) {
					switch (key.type()) {
					case INTEGER:
						obj = cursor.getInt(colIndex);
						break;
					case LONG:
						obj = cursor.getLong(colIndex);
						break;
					}
				} else {
					// If the key column is absent from the cursor, the key field keeps its default
					// instead of being set.
					continue;
				}
				fields[i].set(item, obj);
			}
			// if field is a one to one relationship.
			else if (fields[i].isAnnotationPresent(OneToOne.class)) {
				OneToOne oneToOne = fields[i].getAnnotation(OneToOne.class);
				colIndex = cursor.getColumnIndex(oneToOne.name());

				// the related entity is loaded through its own DAO.
				Class<?> dao = oneToOne.dao();
				// The related DAO class must declare a public constructor taking Context and
				// DatabaseHelper; it shares this DAO's helper.
				Constructor<?> daoConstructor = dao.getConstructor(
						Context.class, DatabaseHelper.class);
				GenericDAO<?> genDao = (GenericDAO<?>) daoConstructor
						.newInstance(context, dbHelper);

				// Just get the daoIns by id and put in field.
				BaseEntity ins = genDao.loadById(cursor.getInt(colIndex));
				// Gets null when the related row does not exist or is flagged deleted, because
				// loadById filters those rows out.
				fields[i].set(item, ins);
			}
		}

		return item;
	}
}
