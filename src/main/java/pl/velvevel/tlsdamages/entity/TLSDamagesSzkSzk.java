/*
 * Holds one damage report: the vehicle VIN, event place and dates, the cause, the victim and the
 * doer, the location and the load. Its lists hold attached codes and images. Related records are
 * referenced by TLS ids, with acronyms and names copied alongside for display. The constructor
 * fills every TLS id with -1 and creates both lists. Code that reads the object can therefore tell
 * an unassigned reference from a real one, and can add codes or images without creating the lists
 * first. Status and the two int flags also start with fixed defaults, and the accessors change
 * none of the values.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;
import java.util.ArrayList;

import pl.velvevel.tlsdamages.ImageField;

public class TLSDamagesSzkSzk implements Serializable {
	private long id;
	private String vin;
	private String eventPlace;
	/**
	 * Dates are kept as plain strings; no format is parsed or enforced here.
	 */
	private String eventDate;
	private String registerDate;
	private String applicant;
	private long causeTLSId;
	private long victimTLSId;
	private String victimAcronym;
	private long doerKntTLSId;
	private String doerKntAcronym;
	private long doerOsbTLSId;
	private String doerOsbFirstName;
	private String doerOsbSurname;
	private long locTLSId;
	private long lotTLSId;
	private String lotTLSLoadNrExternal;
	/**
	 * The list and images fields start null but are replaced in the constructor, so a newly built
	 * object always has two empty lists.
	 */
	private ArrayList<TLSDamagesSzkKod> kods = null;
	private ArrayList<ImageField> images = null;
	private String note;
	/**
	 * Both int flags start at 0; no other values are defined or checked in this class.
	 */
	private int flagSynchronized = 0;
	private int flagToPrint = 0;
	/**
	 * Default status for a new report; the setter accepts any string, including null.
	 */
	private String status = "POCZEKALNIA";
	
	private boolean checked;
	
	public TLSDamagesSzkSzk() {
		super();
		// Created here so that getKods().add(...) works on a fresh object; setKods can still
		// replace the list with null later.
		kods = new ArrayList<TLSDamagesSzkKod>();
		images = new ArrayList<ImageField>();
		
		//nadaje domyslne wartosci
		id = 0;
		// -1 marks each TLS reference as not yet assigned; 0 is not used for this, so a real id of
		// 0 stays distinct from "none".
		causeTLSId = -1;
		locTLSId = -1;
		lotTLSId = -1;
		victimTLSId = -1;
		doerKntTLSId = -1;
		doerOsbTLSId = -1;
		note = "";
		
	}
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
	public String getEventDate() {
		return eventDate;
	}
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}
	public long getVictimTLSId() {
		return victimTLSId;
	}
	public void setVictimTLSId(long victimTLSId) {
		this.victimTLSId = victimTLSId;
	}
	public long getDoerKntTLSId() {
		return doerKntTLSId;
	}
	public void setDoerKntTLSId(long doerKntTLSId) {
		this.doerKntTLSId = doerKntTLSId;
	}
	public long getDoerOsbTLSId() {
		return doerOsbTLSId;
	}
	public void setDoerOsbTLSId(long doerOsbTLSId) {
		this.doerOsbTLSId = doerOsbTLSId;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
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
	public String getDoerOsbFirstName() {
		return doerOsbFirstName;
	}
	public void setDoerOsbFirstName(String doerOsbFirstName) {
		this.doerOsbFirstName = doerOsbFirstName;
	}
	public String getDoerOsbSurname() {
		return doerOsbSurname;
	}
	public void setDoerOsbSurname(String doerOsbSurname) {
		this.doerOsbSurname = doerOsbSurname;
	}
	
	public long getLocTLSId() {
		return locTLSId;
	}
	public void setLocTLSId(long locTLSId) {
		this.locTLSId = locTLSId;
	}
	public long getLotTLSId() {
		return lotTLSId;
	}
	public void setLotTLSId(long lotTLSId) {
		this.lotTLSId = lotTLSId;
	}
	public String getLotTLSLoadNrExternal() {
		return lotTLSLoadNrExternal;
	}
	public void setLotTLSLoadNrExternal(String lotTLSLoadNrExternal) {
		this.lotTLSLoadNrExternal = lotTLSLoadNrExternal;
	}
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Builds "surname firstName" and skips whichever part is null. For example, surname "A" and
	 * first name "B" give "A B"; surname alone gives "A " with a trailing space; both null give
	 * "".
	 */
	public String getDoerOsbFirstNameSurname() {
		String b = "";
		if(doerOsbSurname != null) b+= doerOsbSurname+" ";
		if(doerOsbFirstName != null) b+=doerOsbFirstName;
		return b;
	}
	/**
	 * Returns the stored int as is.
	 */
	public int getFlagSynchronized() {
		return flagSynchronized;
	}
	public void setFlagSynchronized(int flagSynchronized) {
		this.flagSynchronized = flagSynchronized;
	}
	public String getEventPlace() {
		return eventPlace;
	}
	public void setEventPlace(String eventPlace) {
		this.eventPlace = eventPlace;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getApplicant() {
		return applicant;
	}
	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}
	public long getCauseTLSId() {
		return causeTLSId;
	}
	public void setCauseTLSId(long causeTLSId) {
		this.causeTLSId = causeTLSId;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing codes through it changes
	 * this report directly.
	 */
	public ArrayList<TLSDamagesSzkKod> getKods() {
		return kods;
	}
	public void setKods(ArrayList<TLSDamagesSzkKod> kods) {
		this.kods = kods;
	}
	/**
	 * Same as getKods: the caller gets the live image list, so changes to it show up in this
	 * report.
	 */
	public ArrayList<ImageField> getImages() {
		return images;
	}
	public void setImages(ArrayList<ImageField> images) {
		this.images = images;
	}
	public int getFlagToPrint() {
		return flagToPrint;
	}
	public void setFlagToPrint(int flagToPrint) {
		this.flagToPrint = flagToPrint;
	}
	
}
