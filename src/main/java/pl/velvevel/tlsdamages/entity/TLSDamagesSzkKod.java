/*
 * Holds the codes attached to a damage record, in three numbered slots. Each slot has a boxed id
 * that may be null when the slot is unused, plus a name and a value. The record also carries free
 * text, a checked flag and an extra equipment string. Only getters and setters work on the fields,
 * so no slot is checked or filled in by this class.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

public class TLSDamagesSzkKod implements Serializable {
	/**
	 * Starts as an empty string rather than null, as do info and additionalToyotaEquipment, so
	 * callers can append to or compare these without a null check unless a setter stores null.
	 */
	private String txt = "";
	private long id;
	/**
	 * Kept as a primitive long, so it reads 0 until set; the accessors below expose it as a boxed
	 * Long.
	 */
	private long szkId;
	/**
	 * The slot ids are boxed Long, unlike szkId and id, so a slot with no code can hold null
	 * instead of a sentinel number.
	 */
	private Long kod01TlsId;
	private String kod01Name;
	private String kod01Value;
	private Long kod02TlsId;
	private String kod02Name;
	private String kod02Value;
	private Long kod03TlsId;
	private String kod03Name;
	private String kod03Value;
	private String info = "";
	private boolean checked;
	private String additionalToyotaEquipment = "";
	
	public Long getKod01TlsId() {
		return kod01TlsId;
	}
	public void setKod01TlsId(Long kod01TlsId) {
		this.kod01TlsId = kod01TlsId;
	}
	public String getKod01Name() {
		return kod01Name;
	}
	public void setKod01Name(String kod01Name) {
		this.kod01Name = kod01Name;
	}
	public String getKod01Value() {
		return kod01Value;
	}
	public void setKod01Value(String kod01Value) {
		this.kod01Value = kod01Value;
	}
	public Long getKod02TlsId() {
		return kod02TlsId;
	}
	public void setKod02TlsId(Long kod02TlsId) {
		this.kod02TlsId = kod02TlsId;
	}
	public String getKod02Name() {
		return kod02Name;
	}
	public void setKod02Name(String kod02Name) {
		this.kod02Name = kod02Name;
	}
	public String getKod02Value() {
		return kod02Value;
	}
	public void setKod02Value(String kod02Value) {
		this.kod02Value = kod02Value;
	}
	public Long getKod03TlsId() {
		return kod03TlsId;
	}
	public void setKod03TlsId(Long kod03TlsId) {
		this.kod03TlsId = kod03TlsId;
	}
	public String getKod03Name() {
		return kod03Name;
	}
	public void setKod03Name(String kod03Name) {
		this.kod03Name = kod03Name;
	}
	public String getKod03Value() {
		return kod03Value;
	}
	public void setKod03Value(String kod03Value) {
		this.kod03Value = kod03Value;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	/**
	 * Autoboxes the primitive field, so this never returns null; a record that was never linked
	 * yields 0.
	 */
	public Long getSzkId() {
		return szkId;
	}
	/**
	 * Unboxes into the primitive field, so passing null throws a NullPointerException instead of
	 * clearing the link.
	 */
	public void setSzkId(Long szkId) {
		this.szkId = szkId;
	}
	/**
	 * Per-row selection flag, false by default; nothing in this class reads or changes it.
	 */
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getAdditionalToyotaEquipment() {
		return additionalToyotaEquipment;
	}
	public void setAdditionalToyotaEquipment(String additionalToyotaEquipment) {
		this.additionalToyotaEquipment = additionalToyotaEquipment;
	}

}
