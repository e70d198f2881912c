/*
 * Lets subclasses animate a float through android.util.Property by writing a primitive setValue;
 * the final set unboxes into it, and subclasses must still supply get.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);


    @Override
    final public void set(T object, Float value) {
        setValue(object, value);
    }
}
