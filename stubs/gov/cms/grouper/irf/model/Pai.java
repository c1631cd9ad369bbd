// Stand-in for the grouper's record layout (see README): each field's 1-based index and length.
package gov.cms.grouper.irf.model;

public enum Pai {
	BIRTH_DT(1, 8),
	ADMSN_DT(9, 8),
	IMPRMT_GRP_CD(17, 2),
	MOTOR_ITEMS(19, 18),
	COGNITIVE_ITEMS(37, 5),
	SBMTD_CMG_TXT(42, 5),
	RCALC_CMG_TXT(47, 5),
	RESIDENT_AGE(52, 3),
	C_MOTOR_SCRE_TXT(55, 3),
	C_CGNTV_SCRE_TXT(58, 2),
	RCALC_CMG_VRSN_TXT(60, 4),
	C_CMG_DLL_VRSN_CD(64, 6),
	ERROR_REASON(70, 50);

	private final int index;
	private final int length;

	Pai(int index, int length) {
		this.index = index;
		this.length = length;
	}

	public int getIndex() {
		return index;
	}

	public int getLength() {
		return length;
	}
}
