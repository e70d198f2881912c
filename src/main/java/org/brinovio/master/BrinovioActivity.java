/*
 * Base Activity that registers itself with EPActivityManager in onCreate and removes itself in
 * onDestroy. After each setContentView it injects views by reflection. Each declared field of the
 * concrete class marked @ViewInject gets the view with that id. A non-empty click name binds a
 * listener that calls the public method of that name taking one View.
 */
package org.brinovio.master;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base activity: after setContentView it fills the fields marked with @ViewInject and wires their
 * click handlers. It keeps itself in EPActivityManager's stack from creation until destruction.
 */
public class BrinovioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EPActivityManager.getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		EPActivityManager.getActivityManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		// getDeclaredFields sees only the runtime class's own fields, so marked fields in an
		// intermediate superclass are left unset.
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			// A missing id gives null, which is still stored in the field, and then no click is
			// bound.
			View view = findViewById(viewInject.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (view != null && !TextUtils.isEmpty(viewInject.click())) {
				view.setOnClickListener(new ClickListener(viewInject.click()));
			}
		}
	}

	/**
	 * Calls the activity's public method of the given name with the clicked view.
	 */
	private class ClickListener implements View.OnClickListener {
		private final String methodName;

		ClickListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			try {
				// The method is looked up on every click. It must be public, since getMethod finds
				// only public methods, and take exactly one View; otherwise the click throws
				// IllegalStateException.
				Method method = BrinovioActivity.this.getClass().getMethod(methodName, View.class);
				method.invoke(BrinovioActivity.this, v);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
