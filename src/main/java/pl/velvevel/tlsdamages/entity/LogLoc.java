/*
 * Plain serialisable data holder. Each field has one getter and one setter with no checks, so any
 * value, null included, is stored as given.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Location record: code, name, city and country, keyed by its TLS id.
 */
public class LogLoc implements Serializable {
	/**
	 * Primitive, so an unset id reads as 0 rather than null.
	 */
	private long tlsId;
	private String code;
	private String name1;
	private String city;
	private String country;

	public long getTlsId() {
		return tlsId;
	}
	public void setTlsId(long tlsId) {
		this.tlsId = tlsId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName1() {
		return name1;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
