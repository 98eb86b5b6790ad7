/*
 * Holds a text summary of a damage report. It carries the cause, the victim and the doer as
 * finished strings, next to long and short descriptions and the report's codes. The person who
 * caused the damage is held as one doerOsbSummary string, not as separate ids and names. The class
 * has no logic beyond getters and setters, so whatever fills it decides the text.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TLSDamagesSzkSzkInfo implements Serializable {
	private long id;
	private String vin;
	private String longDescription;
	private String shortDescription;
	/**
	 * Created with the object, so getKods() returns an empty list rather than null until setKods
	 * replaces it; the getter hands back the live list.
	 */
	private ArrayList<TLSDamagesSzkKod> kods = new ArrayList<TLSDamagesSzkKod>();
	private String eventPlace;
	/**
	 * The cause is already resolved to text here, not held as an id.
	 */
	private String cause;
	private String eventDate;
	private String victimAcronym;
	private String doerKntAcronym;
	/**
	 * One combined name string; the class neither builds nor splits it.
	 */
	private String doerOsbSummary;
	
	/**
	 * Selection flag, false by default; no method here reads it.
	 */
	private boolean checked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public ArrayList<TLSDamagesSzkKod> getKods() {
		return kods;
	}

	public void setKods(ArrayList<TLSDamagesSzkKod> kods) {
		this.kods = kods;
	}

	public String getEventPlace() {
		return eventPlace;
	}

	public void setEventPlace(String eventPlace) {
		this.eventPlace = eventPlace;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getVictimAcronym() {
		return victimAcronym;
	}

	public void setVictimAcronym(String victimAcronym) {
		this.victimAcronym = victimAcronym;
	}

	public String getDoerKntAcronym() {
		return doerKntAcronym;
	}

	public void setDoerKntAcronym(String doerKntAcronym) {
		this.doerKntAcronym = doerKntAcronym;
	}

	public String getDoerOsbSummary() {
		return doerOsbSummary;
	}

	public void setDoerOsbSummary(String doerOsbSummary) {
		this.doerOsbSummary = doerOsbSummary;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
