package org.brinovio.master.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识多对一关系的属性
 * */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
	/**
	 * 标识 当前属性与 关联类中对象的唯一主键的关系
	 * */
	String column() default "";
}
