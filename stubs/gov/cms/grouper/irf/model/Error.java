// Stand-in for the grouper's errors (see README): the code of each is its place in this list, from 1.
package gov.cms.grouper.irf.model;

public enum Error {
	SHORT_RECORD("Record shorter than its layout"),
	INVALID_BIRTH_DATE("Invalid birth date"),
	INVALID_ADMISSION_DATE("Invalid admission date"),
	INVALID_IMPAIRMENT_GROUP("Invalid impairment group");

	private final String reason;

	Error(String reason) {
		this.reason = reason;
	}

	public static Error getError(int code) {
		return code > 0 && code <= values().length ? values()[code - 1] : null;
	}

	public String getReason() {
		return reason;
	}
}
