// Replacement for ActiveAndroid's From: the table, where clause and limit of a Select or Delete.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String[] mArgs;
	private int mLimit;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	/**
	 * The clause uses the @Column names with ? for each arg, e.g. "column_pid = ?". The args
	 * are bound as String parameters.
	 */
	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args == null ? 0 : args.length];
		for (int i = 0; i < mArgs.length; i++) {
			mArgs[i] = args[i].toString();
		}
		return this;
	}

	public From limit(int limit) {
		mLimit = limit;
		return this;
	}

	/**
	 * A Select returns the matching rows in row order; a Delete removes them and returns an
	 * empty list.
	 */
	public <T extends Model> List<T> execute() {
		if (mDelete) {
			ActiveAndroid.delete(mType, mWhere, mArgs);
			return new ArrayList<T>();
		}
		return ActiveAndroid.select(mType, mWhere, mArgs, mLimit);
	}
}
