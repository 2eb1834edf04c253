/*
 * Runtime-retained annotation for classes; name has no default, so every use must supply it.
 */
package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {

	/**
	 * 数据库中的表名
	 * 
	 * @return
	 */
	String name();

}
