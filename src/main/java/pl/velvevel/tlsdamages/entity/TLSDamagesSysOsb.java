package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Person record whose toString and getSummary build the same text.
 */
public class TLSDamagesSysOsb implements Serializable {
	private long id;
	private long tlsId;
	private String firstName;
	private String surname;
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
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}
	/**
	 * @param surname the surname to set
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}
	@Override
	public String toString() {
		// Surname first, then first name. Surname "S" with first name "F" gives "S F". Only a
		// surname gives "S " with a trailing space, and both null give "".
		String b = "";
		if(surname!=null) b+=surname+" ";
		if(firstName!=null) b+=firstName;
		return b;
	}
	
	/**
	 * Same result as toString, so keep the two in step if the format changes.
	 */
	public String getSummary() {
		String s = "";
		if(surname!=null) s+=surname+" ";
		if(firstName!=null) s+=firstName;
		return s;
	}
}
