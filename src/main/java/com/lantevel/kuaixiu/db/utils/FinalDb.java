package com.lantevel.kuaixiu.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantevel.kuaixiu.db.utils.annotation.Table;
import com.lantevel.kuaixiu.db.utils.annotation.Transient;
import com.lantevel.kuaixiu.db.utils.table.Id;
import com.lantevel.kuaixiu.db.utils.table.Property;
import com.lantevel.kuaixiu.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores beans in SQLite: one table a class (its @Table name, else the class name), one column a
 * field (its @Id / @Property column, else the field's name); static and @Transient fields are left
 * out. Values always travel as parameters; a where clause is the caller's SQL condition.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";
	private final SQLiteDatabase db;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	public FinalDb(Context context, String dbName) {
		db = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public void save(Object entity) {
		checkTable(entity.getClass());
		db.insert(tableName(entity.getClass()), null, values(entity));
	}

	public void update(Object entity, String strWhere) {
		checkTable(entity.getClass());
		try {
			db.update(tableName(entity.getClass()), values(entity), strWhere, null);
		} catch (SQLException e) {
			Logger.w(TAG, "update where " + strWhere, e);
		}
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		try {
			db.delete(tableName(clazz), strWhere, null);
		} catch (SQLException e) {
			Logger.w(TAG, "delete where " + strWhere, e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	/** The rows that match; an empty list (never null) when none match or the clause is not valid SQL. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.query(tableName(clazz), null, strWhere, null, null, null, null);
			List<Property> props = properties(clazz);
			while (c.moveToNext()) {
				T bean = clazz.newInstance();
				for (Property p : props) {
					int i = c.getColumnIndex(p.getColumn());
					if (i >= 0 && !c.isNull(i)) {
						p.getField().set(bean, read(c, i, p.getField().getType()));
					}
				}
				list.add(bean);
			}
		} catch (SQLException e) {
			Logger.w(TAG, "find where " + strWhere, e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static String tableName(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		return t != null ? t.name() : clazz.getName().replace('.', '_');
	}

	private static List<Property> properties(Class<?> clazz) {
		List<Property> list = new ArrayList<Property>();
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)) {
				continue;
			}
			com.lantevel.kuaixiu.db.utils.annotation.Id id = f.getAnnotation(com.lantevel.kuaixiu.db.utils.annotation.Id.class);
			com.lantevel.kuaixiu.db.utils.annotation.Property prop = f.getAnnotation(com.lantevel.kuaixiu.db.utils.annotation.Property.class);
			Property p = id != null ? new Id() : new Property();
			String column = id != null ? id.column() : prop != null ? prop.column() : "";
			p.setColumn(column.length() > 0 ? column : f.getName());
			p.setField(f);
			list.add(p);
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		if (checked.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		List<Property> props = properties(clazz);
		for (int i = 0; i < props.size(); i++) {
			Property p = props.get(i);
			sql.append(i > 0 ? ", " : "").append(p.getColumn()).append(' ').append(sqlType(p.getField().getType()));
		}
		db.execSQL(sql.append(')').toString());
		checked.add(clazz);
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Property p : properties(entity.getClass())) {
				Object v = p.getField().get(entity);
				String col = p.getColumn();
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Date) {
					cv.put(col, ((Date) v).getTime());
				} else if (v instanceof Boolean) {
					cv.put(col, (Boolean) v ? 1 : 0);
				} else if (v instanceof Integer || v instanceof Long) {
					cv.put(col, ((Number) v).longValue());
				} else if (v instanceof Float || v instanceof Double) {
					cv.put(col, ((Number) v).doubleValue());
				} else {
					cv.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == Date.class) {
			return new Date(c.getLong(i));
		}
		return c.getString(i);
	}
}
