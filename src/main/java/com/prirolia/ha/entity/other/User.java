/*
 * Holds id, passwd and role. The only constructor requires the id, while passwd and role stay null
 * until their setters run.
 */
package com.prirolia.ha.entity.other;

public class User {

	private String id;

	private String passwd;

	private String role;

	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
