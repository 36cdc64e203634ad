/*
 * Serializable base class that gives its subclasses a result code and two message strings.
 */
package com.qf.mybf.ui.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public int result;
	public String msg;
	public String okmsg;
}
