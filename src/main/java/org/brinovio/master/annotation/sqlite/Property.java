package org.brinovio.master.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对应生成表的字段，若不指定，则默认字段名称为此字段的名字
 * */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	/**
	 * 自定义表字段名，如为空，则为此字段的名称
	 * */
	String column() default "";
	
	/**
	 * 表字段的默认值约束
	 * */
	String defaultValue() default "";
}
