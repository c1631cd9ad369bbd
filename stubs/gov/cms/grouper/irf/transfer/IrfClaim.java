// Stand-in for the grouper's claim (see README): its raw data, what was calculated, and the result record.
package gov.cms.grouper.irf.transfer;

import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.model.Error;
import gov.cms.grouper.irf.model.Pai;

public class IrfClaim {
	private final Object rawData;
	private int error;
	private String cmgGroup;
	private int calculatedAge;
	private int calculatedMotorScore;
	private int calculatedCognitiveScore;
	private int usedIrfVersion;

	public IrfClaim(Object rawData) {
		this.rawData = rawData;
	}

	public void setError(Error error) {
		this.error = error.ordinal() + 1;
	}

	public void setCalculated(String cmgGroup, int age, int motorScore, int cognitiveScore, int version) {
		this.cmgGroup = cmgGroup;
		calculatedAge = age;
		calculatedMotorScore = motorScore;
		calculatedCognitiveScore = cognitiveScore;
		usedIrfVersion = version;
	}

	public Object getRawData() {
		return rawData;
	}

	public int getError() {
		return error;
	}

	public String getCmgGroup() {
		return cmgGroup;
	}

	public int getCalculatedAge() {
		return calculatedAge;
	}

	public int getCalculatedMotorScore() {
		return calculatedMotorScore;
	}

	public int getCalculatedCognitiveScore() {
		return calculatedCognitiveScore;
	}

	public int getUsedIrfVersion() {
		return usedIrfVersion;
	}

	public void setUsedIrfVersion(int usedIrfVersion) {
		this.usedIrfVersion = usedIrfVersion;
	}

	/** Blank calculated fields where grouping failed. */
	public String getFixedLengthResult() {
		StringBuilder sb = new StringBuilder(String.format("%-119s", rawData));
		boolean grouped = error == 0;
		put(sb, Pai.RCALC_CMG_TXT, grouped ? cmgGroup : "");
		put(sb, Pai.RESIDENT_AGE, grouped ? calculatedAge : "");
		put(sb, Pai.C_MOTOR_SCRE_TXT, grouped ? calculatedMotorScore : "");
		put(sb, Pai.C_CGNTV_SCRE_TXT, grouped ? calculatedCognitiveScore : "");
		put(sb, Pai.RCALC_CMG_VRSN_TXT, IrfComponentVersion.lookupDisplayVersionByIntVersion(usedIrfVersion));
		return sb.toString();
	}

	private static void put(StringBuilder sb, Pai field, Object value) {
		int start = field.getIndex() - 1;
		sb.replace(start, start + field.getLength(), String.format("%-" + field.getLength() + "s", value));
	}
}
