package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 一对多
 * @Package com.lantevel.kuaixiu.db.utils.annotation
 * @ClassName: OneToMany
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface OneToMany {

	/**
	 * 多方的字段名.
	 * 如:Teacher与Student是一对多，这里的manyColumn值是Student中的属性名
	 * @return
	 */
	String manyColumn();

}
