package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Person record with the same fields and name formatting as TLSDamagesSysOsb.
 */
public class TLSFormSysOsb implements Serializable {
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
		// With surname "S" and first name "F" this gives "S F". Only a surname gives "S ", and
		// both null give "".
		String b = "";
		if(surname!=null) b+=surname+" ";
		if(firstName!=null) b+=firstName;
		return b;
	}
	
	/**
	 * Builds exactly what toString returns, so change both together.
	 */
	public String getSummary() {
		String s = "";
		if(surname!=null) s+=surname+" ";
		if(firstName!=null) s+=firstName;
		return s;
	}
}
