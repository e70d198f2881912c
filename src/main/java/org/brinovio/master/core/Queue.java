/*
 * Declares queue operations on top of Collection, with no behavior of its own.
 */
package org.brinovio.master.core;

import java.util.Collection;

/**
 * 规范队列所具备的操作
 * 
 */
public interface Queue<E> extends Collection<E> {

	@Override
	boolean add(E e);

	E element();

	boolean offer(E e);

	E peek();

	E poll();

	E remove();

}
