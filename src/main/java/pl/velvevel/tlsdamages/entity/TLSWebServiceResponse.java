/*
 * Wraps a web service reply: JSON content as a string, an error code, an error stack trace and a
 * version string. The no-argument constructor sets all four to "". The three-argument constructor
 * leaves version null.
 */
package pl.velvevel.tlsdamages.entity;

import java.io.Serializable;

public class TLSWebServiceResponse implements Serializable {
	private String jSonContent;
	private String errorCode;
	private String errorStackTrace;
	private String version;
	
	public TLSWebServiceResponse() {
		super();
		this.jSonContent = "";
		this.errorCode = "";
		this.errorStackTrace = "";
		this.version = "";
	}

	/**
	 * Assigns only three fields, so version stays null here, unlike the "" set by the no-argument
	 * constructor.
	 */
	public TLSWebServiceResponse(String jSonContent, String errorCode,
			String errorStackTrace) {
		this.jSonContent = jSonContent;
		this.errorCode = errorCode;
		this.errorStackTrace = errorStackTrace;
	}

	public String getjSonContent() {
		return jSonContent;
	}

	public void setjSonContent(String jSonContent) {
		this.jSonContent = jSonContent;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorStackTrace() {
		return errorStackTrace;
	}

	public void setErrorStackTrace(String errorStackTrace) {
		this.errorStackTrace = errorStackTrace;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
