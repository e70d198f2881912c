package org.brinovio.master.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标识其对应的{@link ManyToOne}的属性
 * */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	/**
	 * 指定manyToOne的字段，manyToOne的列，必须指定
	 * */
	String manyColumn();
}
