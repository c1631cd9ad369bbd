/*
 * Runs IrfIntegrator.main end to end over input files written into test_data, then checks the
 * result files it writes to test_results and its console log. Each test starts with both folders
 * deleted by clean. output sends System.out and System.err to one in-memory stream for the length
 * of a run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

// Runs in target/ (see pom.xml), where main reads test_data/ and writes test_results/.
class IrfIntegratorTest {
	// Birth and admission dates, impairment group, motor and cognitive items
	static final String RECORD = "1950031520221015" + "01" + "444444444444444444" + "55555";

	/**
	 * File.delete fails on a non-empty directory, so the files go first. listFiles gives null when
	 * a folder is absent, as on the first run.
	 */
	@BeforeEach
	void clean() {
		for (File dir : new File[] {new File("test_data"), new File("test_results")}) {
			File[] files = dir.listFiles();
			for (File file : files == null ? new File[0] : files) {
				file.delete();
			}
			dir.delete();
		}
	}

	static List<String> records(String... args) throws Exception {
		// Three records: a valid one with the submitted CMG in lowercase as d0102, one submitted
		// as D0101, and one whose birth date begins with X.
		write("r.txt", RECORD + "d0102\n" + RECORD + "D0101\n" + "X" + RECORD.substring(1) + "D0102");
		IrfIntegrator.main(args);
		return Files.readAllLines(Path.of("test_results/r.txt"));
	}

	static void write(String name, String text) throws Exception {
		Files.createDirectories(Path.of("test_data"));
		Files.writeString(Path.of("test_data", name), text);
	}

	static String xml(String admission) {
		return "<ASSESSMENT><BIRTH_DT>19500315</BIRTH_DT><ADMSN_DT>" + admission + "</ADMSN_DT><IMPRMT_GRP_CD>01</IMPRMT_GRP_CD>"
				+ "<MOTOR_ITEMS>444444444444444444</MOTOR_ITEMS><COGNITIVE_ITEMS>55555</COGNITIVE_ITEMS><RCALC_CMG_TXT>x</RCALC_CMG_TXT></ASSESSMENT>";
	}

	static String output(Executable run) throws Throwable {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		// This must come after setOut so that stderr joins the capture buffer.
		System.setErr(System.out);
		try {
			run.execute();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}

	@Test
	void fixedLengthRecords() throws Exception {
		List<String> results = records();
		// Worked: 18 motor items of 4 give 72, which is in the 56 to 75 band, so D0102. Five
		// cognitive items of 5 give 25, the age is 72, and the version is 3.10. Then 56 blanks pad
		// the record to 119 columns, so lowercase d0102 is expected to raise no mismatch.
		assertEquals(RECORD + "d0102D010272 72 253.10" + " ".repeat(56), results.get(0));
		// Columns 70 on hold the 50-wide error reason.
		assertEquals("Submitted CMG and Recalculated CMG mismatched.    ", results.get(1).substring(69));
		// Code 2 is the birth date error, written as code|reason.
		assertEquals("2|Invalid birth date", results.get(2).substring(69).trim());
	}

	@Test
	void xmlAssessments() throws Exception {
		write("a.xml", xml("20221015"));
		write("b.xml", xml("20241015"));
		write("c.xml", xml("2022"));
		IrfIntegrator.main(new String[0]);
		String v310 = Files.readString(Path.of("test_results/a.xml"));
		for (String value : new String[] {"CMG_TXT>D0102<", "AGE>72<", "CGNTV_SCRE_TXT>25<", "VRSN_TXT>3.10<"}) {
			assertTrue(v310.contains(value), value);
		}
		String v400 = Files.readString(Path.of("test_results/b.xml"));
		assertTrue(v400.contains("VRSN_TXT>4.00<"));
		assertFalse(v400.contains("CGNTV"));
		// 2022 fails the strict eight-digit date parse, so error code 3 is expected.
		assertTrue(Files.readString(Path.of("test_results/c.xml")).contains(">3|Invalid admission date<"));
	}

	@Test
	void regressionModeBlanksVersion() throws Exception {
		// The version columns are blank, so 3.10 plus 56 blanks become 60 blanks. The mixed-case
		// argument is still expected to turn regression mode on.
		assertEquals(RECORD + "d0102D010272 72 25" + " ".repeat(60), records("tRuE").get(0));
	}

	@Test
	void logsEachFileAndSummary() throws Throwable {
		String log = output(() -> records());
		for (String line : new String[] {"Processing file: test_data/r.txt", "Time processed 0s", "Total files: 1", "Total records: 3"}) {
			assertTrue(log.contains(line), line);
		}
	}

	@Test
	void missingTestDataProcessesNothing() throws Throwable {
		assertTrue(output(() -> IrfIntegrator.main(new String[0])).contains("Path (test_data) does not exist!"));
		assertFalse(new File("test_results").exists());
	}
}
