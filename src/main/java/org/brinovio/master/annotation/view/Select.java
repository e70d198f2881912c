package org.brinovio.master.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/********************************
 * 
 * 处理RadioButton的状态。 举例：
 * 
 * @Select(selected = "true", noSelected = "false")
 * @ViewPoint(id = R.id.checkbox_id)
 *                      private RadioButton mRb;
 * @param noSelected
 * @param selected
 ******************/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
	/**
	 * 没有选中是的状态值；服务器数据；针对服务端数据返回值为  true false 等，真正的状态以真正的RadioButton来表现
	 * @return
	 */
	String noSelected() default "";
	
	/**
	 * 选中时的状态值；服务器数据;针对服务端数据返回值为  true false 等，真正的状态以真正的RadioButton来表现
	 * @return
	 */
	String selected();
}
