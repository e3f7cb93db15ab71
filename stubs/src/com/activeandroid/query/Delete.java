// Replacement for ActiveAndroid's Delete: new Delete().from(Type.class).where(...).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
