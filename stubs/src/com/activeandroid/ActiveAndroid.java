// Replacement for ActiveAndroid's entry point: holds the app's SQLite database and the table
// helpers the Model and query classes share. All database work is done under LOCK.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

	public static final String DATABASE_NAME = "Application.db";

	static final Object LOCK = new Object();

	private static SQLiteDatabase sDatabase;
	private static Set<String> sTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	/**
	 * Opens the database. A repeated call closes the previous one and forgets its tables.
	 */
	public static void initialize(Context context) {
		synchronized (LOCK) {
			if (sDatabase != null && sDatabase.isOpen()) {
				sDatabase.close();
			}
			sTables = new HashSet<String>();
			sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
	}

	/**
	 * Rows of the type's table matching where (null for all), at most limit rows if limit > 0.
	 */
	public static <T extends Model> List<T> select(Class<? extends Model> type, String where,
			String[] args, int limit) {
		List<T> list = new ArrayList<T>();
		List<String> params = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT * FROM \"" + tableName(type) + "\"");
		if (where != null) {
			sql.append(" WHERE ").append(where);
			params.addAll(Arrays.asList(args));
		}
		sql.append(" ORDER BY Id");
		if (limit > 0) {
			sql.append(" LIMIT ?");
			params.add(String.valueOf(limit));
		}
		synchronized (LOCK) {
			Cursor cursor = database(type).rawQuery(sql.toString(), params.toArray(new String[params.size()]));
			try {
				List<Field> fields = columns(type);
				while (cursor.moveToNext()) {
					@SuppressWarnings("unchecked")
					T model = (T) type.getConstructor().newInstance();
					model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
					for (Field field : fields) {
						field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(columnName(field))));
					}
					list.add(model);
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Deletes the rows of the type's table matching where, all rows when where is null.
	 */
	public static void delete(Class<? extends Model> type, String where, String[] args) {
		synchronized (LOCK) {
			database(type).delete(tableName(type), where, where == null ? null : args);
		}
	}

	// The open database, with the type's table created if this is its first use.
	static SQLiteDatabase database(Class<?> type) {
		synchronized (LOCK) {
			String table = tableName(type);
			if (!sTables.contains(table)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table
						+ "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field field : columns(type)) {
					sql.append(", \"").append(columnName(field)).append("\" TEXT");
				}
				sDatabase.execSQL(sql.append(")").toString());
				sTables.add(table);
			}
			return sDatabase;
		}
	}

	static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	// The @Column fields of the type and its superclasses, made accessible.
	static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
