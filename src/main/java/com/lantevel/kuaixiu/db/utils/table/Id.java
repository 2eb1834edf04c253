package com.lantevel.kuaixiu.db.utils.table;

/**
 * @Description: 数据库id字段的信息
 * @Package com.lantevel.kuaixiu.db.utils.table
 * @ClassName: Id
 */
public class Id extends Property {

	/**
	 * Adds nothing to Property; it only marks the id column's info.
	 */
	public Id() {
		super();
	}

}
