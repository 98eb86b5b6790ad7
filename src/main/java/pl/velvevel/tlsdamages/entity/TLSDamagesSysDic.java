package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * One dictionary entry: its value under the group named by parentName. Spinners show it through
 * toString, so toString gives the name.
 */
public class TLSDamagesSysDic implements Serializable {
	private long tlsId;
	private String name;
	private String value;
	private String parentName;

	public long getTlsId() {
		return tlsId;
	}
	public void setTlsId(long tlsId) {
		this.tlsId = tlsId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	@Override
	public String toString() {
		return name;
	}
}
