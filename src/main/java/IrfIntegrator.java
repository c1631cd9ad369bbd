/*
 * Runs each regular file in test_data/ through the Cmg grouper and writes one result file of the
 * same name into test_results/, then prints file and record totals with throughput. Claims whose
 * raw data is a String become fixed-length lines with an error-reason field filled in. Claims
 * backed by a DOM Document get calculated values written into XML elements, and the document is
 * then serialized. An optional first argument of "true" marks a regression run, which sets the
 * used version of each fixed-length claim to -1.
 */
import gov.cms.grouper.irf.IrfComponentVersion;
import gov.cms.grouper.irf.app.Cmg;
import gov.cms.grouper.irf.model.Error;
import gov.cms.grouper.irf.model.Pai;
import gov.cms.grouper.irf.transfer.IrfClaim;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IrfIntegrator {
	public static void main(String[] args) throws IOException, TransformerException {
		final String testDataPath = "test_data/";
		boolean isRegression = false;

		if (args.length > 0) {
			// parseBoolean yields true only for "true" in any letter case, so any other argument
			// leaves the run non-regression.
			isRegression = Boolean.parseBoolean(args[0]);
		}
		Logger logger = LoggerFactory.getLogger(Cmg.class);
		File testDirectory = new File(testDataPath);
		File testResultsDirectory = new File("test_results/");

		if (!testDirectory.exists()) {
			logger.error("Path ({}) does not exist!", testDirectory.getPath());
			return;
		}

		if (!testResultsDirectory.exists()) {
			boolean makeDirsSuccessful = testResultsDirectory.mkdir();
			// A failed mkdir is only logged, and processing still goes on.
			if (!makeDirsSuccessful) {
				logger.error("Unable to make directory at {}!", testResultsDirectory.getPath());
			}
		}

		Cmg cmg = new Cmg();
		long initialTime = System.currentTimeMillis();
		int fileCount = 0;
		int claimsCount = 0;

		// Subdirectories are skipped by the isFile check.
		for (File testFile : testDirectory.listFiles()) {
			if (testFile.isFile()) {
				long initialTimeFile = System.currentTimeMillis();
				logger.info("---\nProcessing file: {}", testFile.getPath());
				List<IrfClaim> claims = cmg.process(testFile);
				// FileWriter creates or truncates the output file, so it exists even when a file
				// yields no fixed-length claims.
				FileWriter writer = new FileWriter(new File(testResultsDirectory, testFile.getName()));

				for (IrfClaim claim : claims) {
					if (claim.getRawData() instanceof String) {
						// The version is set before getFixedLengthResult is called on the claim.
						if (isRegression) {
							claim.setUsedIrfVersion(-1);
						}
						StringBuilder sb = new StringBuilder(claim.getFixedLengthResult());
						int errorCode = claim.getError();
						String errorReason = " ";

						// A positive error code takes precedence over a CMG mismatch, and
						// otherwise the field stays blank.
						if (errorCode > 0) {
							errorReason = errorCode + "|" + Objects.requireNonNull(Error.getError(errorCode)).getReason();
						} else if (isCmgMismatched(claim)){
							errorReason = "Submitted CMG and Recalculated CMG mismatched.";
						}
						// Pai indexes are 1-based, hence the -1. The reason is left-justified and
						// padded to the field length, e.g. length 5 and "ab" become "ab   ". A
						// longer reason is not cut, so it widens the line.
						sb.replace(
								Pai.ERROR_REASON.getIndex() - 1,
								Pai.ERROR_REASON.getIndex() + Pai.ERROR_REASON.getLength() - 1,
								String.format("%1$-" + Pai.ERROR_REASON.getLength() + "s", errorReason)
						);
						writer.write(sb + System.lineSeparator());
						claimsCount ++;
					}else if (claim.getRawData() instanceof Document) {

						Document document = (Document) claim.getRawData();
						document.getDocumentElement().normalize();
						document.setXmlStandalone(true);
						writeXmlCalculatedValue(document, Pai.RCALC_CMG_TXT.name(), claim.getCmgGroup());
						writeXmlCalculatedValue(document, Pai.RESIDENT_AGE.name(), String.valueOf(claim.getCalculatedAge()));
						writeXmlCalculatedValue(document, Pai.C_MOTOR_SCRE_TXT.name(), String.valueOf(claim.getCalculatedMotorScore()));

						// The cognitive score is written only for used versions up to 310.
						if (claim.getUsedIrfVersion() <= 310) {
							writeXmlCalculatedValue(document, Pai.C_CGNTV_SCRE_TXT.name(), String.valueOf(claim.getCalculatedCognitiveScore()));
						}

						writeXmlCalculatedValue(document, Pai.RCALC_CMG_VRSN_TXT.name(), IrfComponentVersion.lookupDisplayVersionByIntVersion(claim.getUsedIrfVersion()));
						writeXmlCalculatedValue(document, Pai.C_CMG_DLL_VRSN_CD.name(), "5.40.0");

						 int errorCode= claim.getError();
						// XML claims get an error reason only for a positive code, and no mismatch
						// check is made for them.
						if(errorCode > 0){
							writeXmlCalculatedValue(document, Pai.ERROR_REASON .name(), errorCode + "|" + Objects.requireNonNull(Error.getError(errorCode)).getReason());
						}

						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						Transformer transformer = transformerFactory.newTransformer();
						transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
						DOMSource source = new DOMSource(document);

						File testResultsFile = new File(testResultsDirectory, testFile.getName());

						StreamResult streamResult = new StreamResult(testResultsFile);
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");
						transformer.transform(source, streamResult);
						claimsCount ++;
					}
				}
				writer.close();
				fileCount++;
				logger.info("Time processed {}s", (System.currentTimeMillis() - initialTimeFile) / 1000);
			}
		}
		printElapsedTime(initialTime, claimsCount, fileCount );
	}

	/**
	 * Cuts the submitted CMG field out of the raw line and compares it, trimmed and ignoring case,
	 * with the recalculated group. For example, index 10 and length 5 give substring(9, 14).
	 */
	private static boolean isCmgMismatched(IrfClaim claim) {
		String originalClaim = (String) claim.getRawData();
		int start = Pai.SBMTD_CMG_TXT.getIndex() - 1;
		int end = start + Pai.SBMTD_CMG_TXT.getLength();
		String submitted = originalClaim.substring(start,end).trim();
		return !submitted.equalsIgnoreCase(claim.getCmgGroup());
	}

	/**
	 * Overwrites the text of the first element with this tag name, or else appends a new element
	 * to the first ASSESSMENT element, which must then exist.
	 */
	private static void writeXmlCalculatedValue(Document document, String name, String value) {
		Node node = document.getElementsByTagName(name).item(0);
		if (node != null) {
			node.setTextContent(value);
		} else {
			node = document.createElement(name);
			node.setTextContent(value);
			document.getElementsByTagName("ASSESSMENT").item(0).appendChild(node);
		}
	}
	private static void printElapsedTime(long initialTime, int recCount, int totalFiles) {
		long endTime = System.currentTimeMillis();
		long seconds = (endTime - initialTime) / 1000;
		System.out.println("Test record run: ");
		System.out.println("  Total files: " + totalFiles);
		System.out.println("  Total records: " + recCount);
		System.out.println("  Elapsed seconds: " + seconds);
		// Integer division, with zero seconds falling back to the record count. For example, 250
		// records in 3 seconds print 83.
		System.out.println("  Records per second: " + (seconds == 0 ? recCount : recCount/seconds));
	}
}
