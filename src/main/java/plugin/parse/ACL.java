/*
 * Wraps a ParseACL for Lua, delegating every getter and setter to it. Overloads that take a User
 * or a Role pass its wrapped parseUser or parseRole. unwrap hands back the underlying ParseACL;
 * the TaskDispatcher argument is not kept.
 */
package plugin.parse;

import com.parse.ParseACL;

public class ACL implements Wrapped {
	/**
	 * The wrapped ACL that every accessor reads and changes.
	 */
	protected ParseACL parseACL;
	
	public ACL(TaskDispatcher taskDispatcher, ParseACL parseACL) {
		this.parseACL = parseACL;
	}

	public boolean getPublicReadAccess() {
		return parseACL.getPublicReadAccess();
	}

	public boolean getPublicWriteAccess() {
		return parseACL.getPublicWriteAccess();
	}

	public boolean getReadAccess(String userId) {
		return parseACL.getReadAccess(userId);
	}

	/**
	 * The User must not be null, since its parseUser field is read directly.
	 */
	public boolean getReadAccess(User user) {
		return parseACL.getReadAccess(user.parseUser);
	}

	public boolean getRoleReadAccess(String role) {
		return parseACL.getRoleReadAccess(role);
	}

	/**
	 * The Role must not be null, since its parseRole field is read directly.
	 */
	public boolean getRoleReadAccess(Role role) {
		return parseACL.getRoleReadAccess(role.parseRole);
	}

	public boolean getRoleWriteAccess(String role) {
		return parseACL.getRoleWriteAccess(role);
	}

	public boolean getRoleWriteAccess(Role role) {
		return parseACL.getRoleWriteAccess(role.parseRole);
	}

	public boolean getWriteAccess(String userId) {
		return parseACL.getWriteAccess(userId);
	}

	public boolean getWriteAccess(User user) {
		return parseACL.getWriteAccess(user.parseUser);
	}

	public void setPublicReadAccess(boolean allowed) {
		parseACL.setPublicReadAccess(allowed);
	}

	public void setPublicWriteAccess(boolean allowed) {
		parseACL.setPublicWriteAccess(allowed);
	}

	public void setReadAccess(String userId, boolean allowed) {
		parseACL.setReadAccess(userId, allowed);
	}

	/**
	 * Same rule: the User supplies its wrapped parseUser and must not be null.
	 */
	public void setReadAccess(User user, boolean allowed) {
		parseACL.setReadAccess(user.parseUser, allowed);
	}

	public void setRoleReadAccess(String role, boolean allowed) {
		parseACL.setRoleReadAccess(role, allowed);
	}

	public void setRoleReadAccess(Role role, boolean allowed) {
		parseACL.setRoleReadAccess(role.parseRole, allowed);
	}

	public void setRoleWriteAccess(String role, boolean allowed) {
		parseACL.setRoleWriteAccess(role, allowed);
	}

	public void setRoleWriteAccess(Role role, boolean allowed) {
		parseACL.setRoleWriteAccess(role.parseRole, allowed);
	}

	public void setWriteAccess(String userId, boolean allowed) {
		parseACL.setWriteAccess(userId, allowed);
	}

	public void setWriteAccess(User user, boolean allowed) {
		parseACL.setWriteAccess(user.parseUser, allowed);
	}

	@Override
	public java.lang.Object unwrap() {
		return parseACL;
	}
}
