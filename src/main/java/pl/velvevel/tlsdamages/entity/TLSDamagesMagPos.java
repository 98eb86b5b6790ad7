package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Warehouse position the user works at: a warehouse name with its location code. The position
 * spinner shows it through toString, so toString gives the warehouse name.
 */
public class TLSDamagesMagPos implements Serializable {
	private long id;
	private long tlsId;
	private String magName;
	private String locCode;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTlsId() {
		return tlsId;
	}
	public void setTlsId(long tlsId) {
		this.tlsId = tlsId;
	}
	public String getMagName() {
		return magName;
	}
	public void setMagName(String magName) {
		this.magName = magName;
	}
	public String getLocCode() {
		return locCode;
	}
	public void setLocCode(String locCode) {
		this.locCode = locCode;
	}
	@Override
	public String toString() {
		return magName;
	}
}
