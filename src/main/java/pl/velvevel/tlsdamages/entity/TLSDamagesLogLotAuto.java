package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

/**
 * One car of a lot: the lot's and the car's TLS ids with the car's VIN.
 */
public class TLSDamagesLogLotAuto implements Serializable {
	private long id;
	private long tlsLotId;
	private long tlsAutoId;
	private String vin;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTlsLotId() {
		return tlsLotId;
	}
	public void setTlsLotId(long tlsLotId) {
		this.tlsLotId = tlsLotId;
	}
	public long getTlsAutoId() {
		return tlsAutoId;
	}
	public void setTlsAutoId(long tlsAutoId) {
		this.tlsAutoId = tlsAutoId;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
}
