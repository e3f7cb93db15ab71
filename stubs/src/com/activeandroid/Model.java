// Replacement for ActiveAndroid's Model: a row of the table named by the subclass's @Table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {

	// Row id, null until the first save. Not public and without a setter, so JSON mappers skip it.
	Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts the row on the first call, later calls update it by Id.
	 */
	public final void save() {
		synchronized (ActiveAndroid.LOCK) {
			SQLiteDatabase db = ActiveAndroid.database(getClass());
			String table = ActiveAndroid.tableName(getClass());
			ContentValues values = new ContentValues();
			try {
				for (Field field : ActiveAndroid.columns(getClass())) {
					Object value = field.get(this);
					values.put(ActiveAndroid.columnName(field), value == null ? null : value.toString());
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (mId != null) {
				db.update(table, values, "Id = ?", new String[] { mId.toString() });
			} else {
				mId = db.insertOrThrow(table, null, values);
			}
		}
	}
}
