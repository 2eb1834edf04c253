/*
 * Runtime-retained field annotation that reflection can read; its column string is optional and
 * stays empty when not given.
 */
package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: id
 * @Package com.lantevel.kuaixiu.db.utils.annotation
 * @ClassName: Id
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Id {

	String column() default "";

}
