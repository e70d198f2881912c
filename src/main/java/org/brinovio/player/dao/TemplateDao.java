/*
 * Adds one template string, tmpl, to ResultTypeDao; it is null until setTmpl is called.
 */
package org.brinovio.player.dao;

import com.brinovio.eapilpanorama.dao.ResultTypeDao;

public class TemplateDao extends ResultTypeDao {
	private String tmpl;

	public String getTmpl() {
		return tmpl;
	}

	public void setTmpl(String tmpl) {
		this.tmpl = tmpl;
	}
	

}
