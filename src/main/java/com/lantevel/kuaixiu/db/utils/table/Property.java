package com.lantevel.kuaixiu.db.utils.table;

import java.lang.reflect.Field;

/**
 * @Description: 数据库字段的信息 (a bean field and its column)
 */
public class Property {
	private String column;
	private Field field;

	public Property() {
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
		field.setAccessible(true);
	}
}
