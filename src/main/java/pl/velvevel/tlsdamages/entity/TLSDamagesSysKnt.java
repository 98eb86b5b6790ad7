/*
 * Serialisable holder of a local id, a TLS id and an acronym. toString passes the acronym through,
 * so it returns null while the acronym is unset.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * Contractor record, known by its acronym, which toString gives.
 */
public class TLSDamagesSysKnt implements Serializable {
	private long id;
	private long tlsId;
	private String acronym;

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
	public String getAcronym() {
		return acronym;
	}
	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}
	@Override
	public String toString() {
		return acronym;
	}
}
