/*
 * Orders values by subtracting their int values; the type parameter named Integer hides
 * java.lang.Integer, so each argument is cast.
 */
package org.brinovio.master.utils;

import java.util.Comparator;

/********************************
 * 
 * 一个整形的比较实现。
 ******************/
class IntegerCondition<Integer> implements Comparator<Integer>{

	@Override
	public int compare(Integer lhs, Integer rhs) {
		int leftOld = ((java.lang.Integer) lhs).intValue();
	    int rightOld = ((java.lang.Integer) rhs).intValue();
	    return leftOld - rightOld;
	}
	
}
