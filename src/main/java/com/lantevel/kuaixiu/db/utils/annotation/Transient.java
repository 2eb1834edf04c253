package com.lantevel.kuaixiu.db.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 是不是要保存到数据库
 * @Package com.lantevel.kuaixiu.db.utils.annotation
 * @ClassName: Transient
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Transient {

}
