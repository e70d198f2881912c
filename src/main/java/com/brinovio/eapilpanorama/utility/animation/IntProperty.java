/*
 * Lets subclasses animate an int through android.util.Property by writing a primitive setValue;
 * the final set unboxes into it, and subclasses must still supply get.
 */
package com.brinovio.eapilpanorama.utility.animation;

import android.util.Property;

public abstract class  IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    abstract public void setValue(T object, int value);

    @Override
    final public void set(T object, Integer value) {
        setValue(object, value);
    }
}
