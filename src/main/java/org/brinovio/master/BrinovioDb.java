/*
 * A reflective object store on one SQLite database. Every public method first calls checkTable, so
 * the class's table exists before any SQL runs. Writes turn an entity into ContentValues through
 * columns and toValues. Reads run SQL through findAllBySql, which builds each row with the class's
 * no-argument constructor and fills matching fields through readColumn. tableName, idField and
 * columnName are recomputed by reflection on each call, so the only state kept between calls is
 * the checkedTables set on the shared instance.
 */
package org.brinovio.master;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brinovio.master.annotation.sqlite.Id;
import org.brinovio.master.annotation.sqlite.OneToMany;
import org.brinovio.master.annotation.sqlite.Property;
import org.brinovio.master.annotation.sqlite.Table;
import org.brinovio.master.annotation.sqlite.Transient;
import org.brinovio.master.db.sqlite.DbModel;
import org.brinovio.master.db.sqlite.OneToManyLazyLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLite store of plain entity classes. A class's table is created on first use: its name is the
 * @Table name or the class name, its columns the non-static, non-@Transient fields of simple
 * types, its key the @Id field or else the field named id. An int or long key is assigned by the
 * database on save and written back into the entity. The where and order strings are SQL that the
 * callers write.
 */
public class BrinovioDb {
	private static final String DB_NAME = "brinovio.db";
	/**
	 * One instance per process, so checkedTables is shared by every caller.
	 */
	private static BrinovioDb instance;
	private final SQLiteDatabase db;
	/**
	 * Holds the classes whose CREATE TABLE has already run through this instance, so each class's
	 * statement runs at most once per instance.
	 */
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private BrinovioDb(Context context) {
		// The application context is opened, so the singleton keeps no reference to the activity
		// that created it.
		db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized BrinovioDb create(Context context) {
		if (instance == null) {
			instance = new BrinovioDb(context);
		}
		return instance;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field id = idField(clazz);
		// For an integer key the key column is left out so SQLite assigns it; for a text key the
		// entity's own value is inserted.
		ContentValues values = toValues(entity, !isAutoIncrement(id));
		long rowId = db.insert(tableName(clazz), null, values);
		// SQLiteDatabase.insert returns -1 on failure, and then the entity keeps its old key. An
		// int field needs the cast because Field.set will not narrow a Long into an int.
		if (isAutoIncrement(id) && rowId != -1) {
			setField(entity, id, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
		}
	}

	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		Field id = idField(clazz);
		// The key column is never rewritten (toValues gets false), and the key is bound as text,
		// e.g. 7 as "7".
		db.update(tableName(clazz), toValues(entity, false), columnName(id) + " = ?",
				new String[]{String.valueOf(getField(entity, id))});
	}

	public void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		// strWhere is pasted in as it stands, with no bound arguments.
		db.execSQL("DELETE FROM " + tableName(clazz) + " WHERE " + strWhere);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		// With no ORDER BY, the rows come in whatever order SQLite returns them.
		return findAllBySql(clazz, "SELECT * FROM " + tableName(clazz));
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		checkTable(clazz);
		return findAllBySql(clazz, "SELECT * FROM " + tableName(clazz) + " ORDER BY " + orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		return findAllBySql(clazz, "SELECT * FROM " + tableName(clazz) + " WHERE " + strWhere);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		checkTable(clazz);
		List<T> list = findAllBySql(clazz, "SELECT * FROM " + tableName(clazz) + " WHERE "
				+ columnName(idField(clazz)) + " = ?", String.valueOf(id));
		// Returns the first matching row, or null when no row has that key.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Runs sqlBeforeTable + the class's table + sqlAfterTable and returns the rows as DbModels.
	 */
	public List<DbModel> findDistinctAll(Class<?> clazz, String sqlBeforeTable, String sqlAfterTable) {
		checkTable(clazz);
		List<DbModel> models = new ArrayList<DbModel>();
		// The two strings are joined to the table name with no spaces added, e.g. "SELECT DISTINCT
		// name FROM " + table + " WHERE x = 1", so the caller supplies the spaces.
		Cursor cursor = db.rawQuery(sqlBeforeTable + tableName(clazz) + sqlAfterTable, null);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every value is read as text, so the number 3 arrives as "3", and an SQL NULL
					// comes back as null.
					model.set(cursor.getColumnName(i), cursor.getString(i));
				}
				models.add(model);
			}
		} finally {
			cursor.close();
		}
		return models;
	}

	/**
	 * Fills the entity's @OneToMany fields (a List, or the list of a OneToManyLazyLoader) of the
	 * given item classes with the rows whose manyColumn holds the entity's key.
	 */
	public <T> T loadOneToMany(T entity, Class<T> clazz, Class<?>... itemClasses) {
		// Only fields declared on this class itself are examined, not inherited ones.
		for (Field field : clazz.getDeclaredFields()) {
			OneToMany many = field.getAnnotation(OneToMany.class);
			boolean lazy = field.getType() == OneToManyLazyLoader.class;
			// A raw List carries no item class, so it is skipped.
			if (many == null || !(field.getGenericType() instanceof ParameterizedType)) {
				continue;
			}
			// A List field's only type argument is its item class; for a OneToManyLazyLoader it is
			// the second one.
			Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[lazy ? 1 : 0];
			// Passing no item classes loads every @OneToMany field.
			if (itemClasses.length > 0 && !Arrays.asList(itemClasses).contains(item)) {
				continue;
			}
			checkTable(item);
			// Casting the column to TEXT lets the key bound as a string match whatever type was
			// stored, e.g. key 7 as "7" matches an integer 7.
			List<?> list = findAllBySql(item, "SELECT * FROM " + tableName(item) + " WHERE CAST(" + many.manyColumn() + " AS TEXT) = ?",
					String.valueOf(getField(entity, idField(clazz))));
			// A lazy field that is still null gets nothing loaded.
			if (!lazy) {
				setField(entity, field, list);
			} else if (getField(entity, field) != null) {
				((OneToManyLazyLoader) getField(entity, field)).setList(list);
			}
		}
		return entity;
	}

	private <T> List<T> findAllBySql(Class<T> clazz, String sql, String... args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// Each row needs a no-argument constructor, and reflection failures surface as
				// IllegalStateException.
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : columns(clazz, true)) {
					int index = cursor.getColumnIndex(columnName(field));
					// A field whose column is missing from the result (for example a narrower
					// SELECT) or is NULL keeps its default value.
					if (index >= 0 && !cursor.isNull(index)) {
						setField(entity, field, readColumn(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The id column comes first, then the other columns with no declared type, e.g. for a long id
	 * and a String name: "CREATE TABLE IF NOT EXISTS pkg_Cls (id INTEGER PRIMARY KEY
	 * AUTOINCREMENT, name)". An existing table is left as it is.
	 */
	private void checkTable(Class<?> clazz) {
		if (checkedTables.contains(clazz)) {
			return;
		}
		Field id = idField(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (")
				.append(columnName(id)).append(isAutoIncrement(id) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
		for (Field field : columns(clazz, false)) {
			sql.append(", ").append(columnName(field));
		}
		db.execSQL(sql.append(")").toString());
		// The class is recorded only after execSQL returns, so a create that threw is tried again
		// on the next call.
		checkedTables.add(clazz);
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// For example org.x.Outer$Inner becomes org_x_Outer_Inner.
		return table != null ? table.name() : clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static Field idField(Class<?> clazz) {
		Field named = null;
		for (Field field : clazz.getDeclaredFields()) {
			// An @Id field wins as soon as it is met, even over an earlier field named id; among
			// fields matched by name, the last one declared is kept.
			if (field.getAnnotation(Id.class) != null) {
				return field;
			}
			if (field.getName().equals("id") || field.getName().equals("_id")) {
				named = field;
			}
		}
		if (named == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no id field");
		}
		return named;
	}

	private static boolean isAutoIncrement(Field id) {
		Class<?> type = id.getType();
		// Only these four types get an integer autoincrement key; any other key type, such as
		// String, must be set by the caller before save.
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		Property property = field.getAnnotation(Property.class);
		// An empty column attribute falls back to the field name, and @Id is checked before
		// @Property.
		String column = id != null ? id.column() : property != null ? property.column() : "";
		return column.length() > 0 ? column : field.getName();
	}

	/**
	 * The stored fields of a class, with or without its key.
	 */
	private static List<Field> columns(Class<?> clazz, boolean withId) {
		Field id = idField(clazz);
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Collections and other complex fields, including @OneToMany lists, never become
			// columns.
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
					|| field.getAnnotation(Transient.class) != null || !isSimpleType(field.getType())
					|| (!withId && field.equals(id))) {
				continue;
			}
			fields.add(field);
		}
		return fields;
	}

	private static boolean isSimpleType(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Date.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class;
	}

	private static ContentValues toValues(Object entity, boolean withId) {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass(), withId)) {
			Object value = getField(entity, field);
			String column = columnName(field);
			// Booleans are stored as 1 or 0 and Dates as epoch milliseconds, floats are widened to
			// double, and anything else (BigDecimal, char, String) is stored as text; readColumn
			// reverses each mapping by the field's type.
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(column, ((Date) value).getTime());
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
				values.put(column, ((Number) value).intValue());
			} else {
				values.put(column, String.valueOf(value));
			}
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == Date.class) {
			return new Date(cursor.getLong(index));
		} else if (type == char.class || type == Character.class) {
			// A char is rebuilt from the first character of the stored text.
			return cursor.getString(index).charAt(0);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(cursor.getString(index));
		} else if (type == BigInteger.class) {
			return new BigInteger(cursor.getString(index));
		}
		// Types not matched above, String included, are read as text.
		return cursor.getString(index);
	}

	private static Object getField(Object entity, Field field) {
		try {
			// Making the field accessible lets private entity fields be read and written.
			field.setAccessible(true);
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Object entity, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
