/*
 * Runtime-retained field annotation for a many-to-one reference that reflection can read; its
 * column string is optional and stays empty unless set.
 */
package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 外键
 * @Package com.lantevel.kuaixiu.db.utils.annotation
 * @ClassName: ManyToOne
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ManyToOne {

	String column() default "";

}
