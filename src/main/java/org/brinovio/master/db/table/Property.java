package org.brinovio.master.db.table;

/**
 * A column of an entity's table; Id is the key column. No member is read yet.
 */
public class Property {
}
