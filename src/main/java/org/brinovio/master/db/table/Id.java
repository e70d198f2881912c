/*
 * Subclass of Property that adds no fields or methods of its own.
 */
package org.brinovio.master.db.table;

public class Id extends Property {
}
