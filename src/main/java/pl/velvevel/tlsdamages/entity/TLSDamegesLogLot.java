/*
 * Describes one load record, its own id, its TLS id and the external load number. It also holds
 * the client, carrier and driver of the load, each by a boxed TLS id plus an acronym or name. Only
 * id and tlsId are primitives. The other ids are boxed Long, so a missing client, carrier or
 * driver shows as null instead of a sentinel. getDriverSummary joins the driver's names into one
 * line for display.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

public class TLSDamegesLogLot implements Serializable {
	/**
	 * Local id, kept apart from tlsId; both default to 0 until set.
	 */
	private long id;
	private long tlsId;
	private String clientAcronym;
	/**
	 * Nullable, like carrierTlsId and driverTlsId, so a load with no known client holds null here.
	 */
	private Long clientTlsId;
	private String carrierAcronym;
	private Long carrierTlsId;
	private String driverFirstName;
	private String driverSurname;
	private Long driverTlsId;
	private String route;
	private String truck;
	private String nrExternal;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNrExternal() {
		return nrExternal;
	}
	public void setNrExternal(String nrExternal) {
		this.nrExternal = nrExternal;
	}
	public String getTruck() {
		return truck;
	}
	public void setTruck(String truck) {
		this.truck = truck;
	}
	public Long getCarrierTlsId() {
		return carrierTlsId;
	}
	public void setCarrierTlsId(Long carrierTlsId) {
		this.carrierTlsId = carrierTlsId;
	}
	public String getRoute() {
		return route;
	}
	public void setRoute(String route) {
		this.route = route;
	}
	public Long getClientTlsId() {
		return clientTlsId;
	}
	public void setClientTlsId(Long clientTlsId) {
		this.clientTlsId = clientTlsId;
	}
	public Long getDriverTlsId() {
		return driverTlsId;
	}
	public void setDriverTlsId(Long driverTlsId) {
		this.driverTlsId = driverTlsId;
	}
	public long getTlsId() {
		return tlsId;
	}
	public void setTlsId(long tlsId) {
		this.tlsId = tlsId;
	}
	public String getClientAcronym() {
		return clientAcronym;
	}
	public void setClientAcronym(String clientAcronym) {
		this.clientAcronym = clientAcronym;
	}
	public String getCarrierAcronym() {
		return carrierAcronym;
	}
	public void setCarrierAcronym(String carrierAcronym) {
		this.carrierAcronym = carrierAcronym;
	}
	public String getDriverFirstName() {
		return driverFirstName;
	}
	public void setDriverFirstName(String driverFirstName) {
		this.driverFirstName = driverFirstName;
	}
	public String getDriverSurname() {
		return driverSurname;
	}
	public void setDriverSurname(String driverSurname) {
		this.driverSurname = driverSurname;
	}
	/**
	 * Returns "surname firstName" and drops a part when it is null. Surname "A" with first name
	 * "B" gives "A B"; surname only gives "A " with a trailing space; neither gives "".
	 */
	public String getDriverSummary() {
		String b = "";
		if(driverSurname!=null) b+=driverSurname+" ";
		if(driverFirstName!=null) b+=driverFirstName;
		return b;
	}
}
