/*
 * Holds an owner entity, its class, the item class and a database, so getList can request the
 * owner's one-to-many list while none is held.
 */
package org.brinovio.master.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.master.BrinovioDb;

public class OneToManyLazyLoader<O, M> {
	O ownerEntity;
	Class<O> ownerClazz;
	Class<M> listItemClazz;
	BrinovioDb db;
	List<M> entities;

	public OneToManyLazyLoader(O ownerEntity, Class<O> ownerClazz,
			Class<M> listClass, BrinovioDb db) {
		super();
		this.ownerEntity = ownerEntity;
		this.ownerClazz = ownerClazz;
		this.listItemClazz = listClass;
		this.db = db;
	}

	public List<M> getList() {
		// 加载实体
		if (entities == null) {
			db.loadOneToMany(ownerEntity, ownerClazz, listItemClazz);
		}

		// Never returns null: if no list is stored after the load call, an empty one is kept and
		// returned.
		if (entities == null) {
			entities = new ArrayList<M>();
		}
		return entities;
	}
	
	public void setList(List<M> entity) {
		this.entities = entity;
	}
}
