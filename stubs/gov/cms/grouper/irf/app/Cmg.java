// Stand-in for the grouper (see README): reads each claim of a file and groups it, with no comorbidity tiers.
package gov.cms.grouper.irf.app;

import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.model.Error;
import gov.cms.grouper.irf.model.Pai;
import gov.cms.grouper.irf.transfer.IrfClaim;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Cmg {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

	/** A *.xml file is one assessment document; any other file holds one record a line. */
	public List<IrfClaim> process(File file) throws IOException {
		List<IrfClaim> claims = new ArrayList<>();
		if (file.getName().endsWith(".xml")) {
			Document document;
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException(e);
			}
			IrfClaim claim = new IrfClaim(document);
			claims.add(claim);
			group(claim, field -> {
				Node node = document.getElementsByTagName(field.name()).item(0);
				return node == null ? "" : node.getTextContent();
			});
		} else {
			for (String line : Files.readAllLines(file.toPath())) {
				IrfClaim claim = new IrfClaim(line);
				claims.add(claim);
				if (line.length() < Pai.SBMTD_CMG_TXT.getIndex() + Pai.SBMTD_CMG_TXT.getLength() - 1) {
					claim.setError(Error.SHORT_RECORD);
				} else {
					group(claim, field -> line.substring(field.getIndex() - 1, field.getIndex() - 1 + field.getLength()));
				}
			}
		}
		return claims;
	}

	private static void group(IrfClaim claim, Function<Pai, String> field) {
		LocalDate birth = date(field.apply(Pai.BIRTH_DT));
		LocalDate admission = date(field.apply(Pai.ADMSN_DT));
		int version = admission == null ? 0 : IrfComponentVersion.lookupIntVersionByDate(admission);
		String impairment = field.apply(Pai.IMPRMT_GRP_CD);
		if (birth == null) {
			claim.setError(Error.INVALID_BIRTH_DATE);
		} else if (version == 0) {
			claim.setError(Error.INVALID_ADMISSION_DATE);
		} else if (!impairment.matches("0[1-9]|1\\d|2[01]")) {
			claim.setError(Error.INVALID_IMPAIRMENT_GROUP);
		} else {
			int motor = score(field.apply(Pai.MOTOR_ITEMS), '6');
			int motorGroup = motor >= 76 ? 1 : motor >= 56 ? 2 : motor >= 36 ? 3 : 4;
			claim.setCalculated("D" + impairment + "0" + motorGroup, Period.between(birth, admission).getYears(), motor,
					score(field.apply(Pai.COGNITIVE_ITEMS), '7'), version);
		}
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text, DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** Each item from 1 to the highest counts its value; any other character counts 1. */
	private static int score(String items, char highest) {
		int sum = 0;
		for (char item : items.toCharArray()) {
			sum += item >= '1' && item <= highest ? item - '0' : 1;
		}
		return sum;
	}
}
