// Stand-in for the grouper's versions (see README): 310 in force from 2020-10-01, 400 from 2024-10-01.
package gov.cms.grouper.irf;

import java.time.LocalDate;

public class IrfComponentVersion {
	/** An empty text for an unknown version, such as -1 in regression mode. */
	public static String lookupDisplayVersionByIntVersion(int version) {
		return version == 310 ? "3.10" : version == 400 ? "4.00" : "";
	}

	/** The newest version in force on this day, or 0 where none is. */
	public static int lookupIntVersionByDate(LocalDate day) {
		return day.isBefore(LocalDate.of(2020, 10, 1)) ? 0 : day.isBefore(LocalDate.of(2024, 10, 1)) ? 310 : 400;
	}
}
