package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Serializable user record linking a login and password to a TLSDamagesSysOsb person.
 */
public class SysUsr implements Serializable {

	/**
	 * Deserializing needs this value to match the one the object was written with.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private long tlsId;
	private String login;
	private String password;
	private TLSDamagesSysOsb osb;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the tlsId
	 */
	public long getTlsId() {
		return tlsId;
	}

	/**
	 * @param tlsId the tlsId to set
	 */
	public void setTlsId(long tlsId) {
		this.tlsId = tlsId;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the osb
	 */
	public TLSDamagesSysOsb getOsb() {
		return osb;
	}

	/**
	 * @param osb the osb to set
	 */
	public void setOsb(TLSDamagesSysOsb osb) {
		this.osb = osb;
	}
	/**
	 * Only the login is returned, so the password never shows up where the object is printed. It
	 * is null when the login is unset.
	 */
	@Override
	public String toString() {
		return login;
	}
}
