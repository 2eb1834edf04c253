/*
 * Runtime-retained field annotation carrying two optional strings, a column name and a default
 * value, both empty when the use site leaves them out.
 */
package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 数据库中字段
 * @Package com.lantevel.kuaixiu.db.utils.annotation
 * @ClassName: Property
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {

	String column() default "";
	
	String defaultValue() default "";

}
