/*
 * Drives BcpControl through one-command operations, insert-data framing, settings checked against
 * the printer model, and layout saving. Each test then compares the command stream, shown through
 * BcpControlTest.readable, with the text it expects. Most tests follow one path: openFile opens a
 * FILE: port and loads barcodes.lfm, the operations run, and ClosePort is called before the file
 * is read back. The result and status holders are reused from call to call, so each assertion on
 * result reads the code left by the call just before it.
 */
package jp.co.talvito.bcp.library;

import static jp.co.talvito.bcp.library.BcpControlTest.DATA;
import static jp.co.talvito.bcp.library.BcpControlTest.FORMATS;
import static jp.co.talvito.bcp.library.BcpControlTest.LAYOUTS;
import static jp.co.talvito.bcp.library.BcpControlTest.SETUP;
import static jp.co.talvito.bcp.library.BcpControlTest.newControl;
import static jp.co.talvito.bcp.library.BcpControlTest.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcpOperationsTest {
	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards, so output files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for every test, so these holders start at 0 and "" in each test.
	 */
	private final LongRef result = new LongRef(0);
	private final StringRef status = new StringRef("");

	/**
	 * In FILE_ISSUE_MODE every command goes into out rather than to a device. The layout must be
	 * loaded before Issue and before the setters that are checked against the printer model.
	 */
	private BcpControl openFile(File out) {
		BcpControl bcp = newControl("FILE:" + out.getPath());
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
		return bcp;
	}

	@Test
	public void oneCommandOperationsWriteTheirCommands() throws Exception {
		File out = tmp.newFile("ops.prn");
		BcpControl bcp = openFile(out);
		// Each command is framed as ESC ... LF NUL, which readable shows as <ESC> ... <LF><NUL>.
		assertTrue(bcp.Feed(true, status, result));
		assertTrue(bcp.Eject(result));
		assertTrue(bcp.ForwardFeed(25, result));
		assertTrue(bcp.BackwardFeed(30, result));
		assertTrue(bcp.PrinterReset(result));
		assertTrue(bcp.BadDotCheck(result));
		assertTrue(bcp.SendCommand("XR;0001", result));
		// With encoding 1, é is written as the bytes C3 A9, its UTF-8 form. The command after it
		// shows that plain ASCII is unchanged.
		bcp.SetCurrentEncoding(1);
		assertTrue(bcp.SendCommand("XR;\u00e9", result));
		assertTrue(bcp.SendCommand("XR;0001", result));
		assertTrue(bcp.ClosePort(result));
		// Feed distances are written as four zero-padded digits, so 25 becomes U1;0025 and 30
		// becomes U2;0030.
		assertEquals("<ESC>T11C30<LF><NUL><ESC>IB<LF><NUL><ESC>U1;0025<LF><NUL><ESC>U2;0030<LF><NUL>"
				+ "<LF><NUL><ESC>WR<LF><NUL><ESC>HD001,A<LF><NUL><ESC>XR;0001<LF><NUL>"
				+ "<ESC>XR;<C3><A9><LF><NUL><ESC>XR;0001<LF><NUL>", readable(out));
		// After ClosePort, operations fail and leave CTL_E_BCP_NOOPEN in result.
		assertFalse(bcp.Eject(result));
		assertEquals(Generate.CTL_E_BCP_NOOPEN, result.getLongValue());
	}

	@Test
	public void synchronousFeedWaitsForFeedEnded() throws Exception {
		// Port 0 lets PrinterStandIn pick a free loopback port, and its echo of each command goes
		// to a stream nobody reads.
		try (PrinterStandIn printer = new PrinterStandIn(0, new PrintStream(new ByteArrayOutputStream()))) {
			BcpControl bcp = newControl("TCP://127.0.0.1:" + printer.getPort());
			// In synchronous mode Feed waits for the reply to its T command. PrinterStandIn
			// answers with status 41, kind '1' and 0000 remaining, which status holds as
			// "4110000".
			assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE, null, result));
			assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
			assertTrue(bcp.Feed(false, status, result));
			assertEquals("4110000", status.getStringValue());
			assertTrue(bcp.ClosePort(result));
		}
	}

	@Test
	public void insertDataAndControlCodeFraming() throws Exception {
		File out = tmp.newFile("insert.prn");
		BcpControl bcp = openFile(out);
		// SetCtlCode(1) changes the framing from ESC ... LF NUL to { ... |}, as the first issue's
		// expected output shows.
		bcp.SetCtlCode(1);
		// The expected output places index 0 before the setup commands, index 4 after the data and
		// before XS, and index 5 after XS. Each string appears there without its first character.
		// Index 6 is refused with CTL_E_BCP_INCOLLECTVAL.
		assertTrue(bcp.SetInsertData(0, "\uf0a0HEAD", result));
		assertTrue(bcp.SetInsertData(4, "xTAIL", result));
		assertTrue(bcp.SetInsertData(5, "xEND", result));
		assertFalse(bcp.SetInsertData(6, "xX", result));
		assertEquals(Generate.CTL_E_BCP_INCOLLECTVAL, result.getLongValue());
		assertTrue(bcp.Issue(1, 0, status, result));
		// After the inserts are cleared and the framing is back to ESC, the second issue writes
		// only the changed RB01 data and the XS command, with no format commands and no inserted
		// text.
		bcp.DelInsertData();
		bcp.SetCtlCode(0);
		assertTrue(bcp.SetObjDataEx("CODE", "X", result));
		assertTrue(bcp.Issue(1, 0, status, result));
		assertTrue(bcp.ClosePort(result));
		assertEquals("HEAD{C|}{D1530,1000,1500|}{AX;+000,+000,+00|}{AY;+00,1|}{AY;+00,0|}{C|}"
				+ "{XB00;0100,0100,5,1,03,0,0100,+0000000000,020,1|}"
				+ "{XB01;0100,0400,3,1,02,02,05,05,02,0,0100,+0000000000,1|}"
				+ "{RB00;4901234567894|}{RB01;ABC123|}TAIL{XS;I,0001,0001C3001|}END"
				+ "<ESC>RB01;X<LF><NUL><ESC>XS;I,0001,0001C3001<LF><NUL>", readable(out));
	}

	@Test
	public void settingsAreCheckedAgainstTheModelAndSentAgain() throws Exception {
		File out = tmp.newFile("settings.prn");
		BcpControl bcp = openFile(out);
		assertTrue(bcp.Issue(1, 0, status, result));

		// A refused setter leaves its property unchanged (the feed adjust stays 0) and puts its
		// own error code in result. Here 501 is refused for feed, 11 for heat, 'Z' for print mode,
		// 9 for speed and 7 for sensor.
		assertFalse(bcp.SetFeedAdjust(501, result));
		assertEquals(Generate.CTL_E_BCP_PROP_FEED, result.getLongValue());
		assertEquals(0, bcp.GetFeedAdjust());
		assertFalse(bcp.SetHeatAdjust(11, result));
		assertEquals(Generate.CTL_E_BCP_PROP_HEAT, result.getLongValue());
		assertFalse(bcp.SetPrintMode('Z', result));
		assertEquals(Generate.CTL_E_BCP_PROP_PRINTMODE, result.getLongValue());
		assertFalse(bcp.SetPrintSpeed(9, result));
		assertEquals(Generate.CTL_E_BCP_PROP_PRINTSPEED, result.getLongValue());
		assertFalse(bcp.SetSensor(7, result));
		assertEquals(Generate.CTL_E_BCP_PROP_SENSOR, result.getLongValue());

		// The accepted values show up in the second issue. Feed -50 and cut 12 become
		// AX;-050,+012, head adjust 3 adds a third field to both AY commands, and the XS tail
		// changes from C3001 to E3021.
		assertTrue(bcp.SetFeedAdjust(-50, result));
		assertTrue(bcp.SetCutAdjust(12, result));
		assertTrue(bcp.SetHeadAdjust(3, result));
		assertTrue(bcp.SetPrintMode('E', result));
		assertTrue(bcp.SetRotation(2, result));
		assertEquals("E", bcp.GetPrintMode());
		assertTrue(bcp.Issue(1, 0, status, result));
		assertTrue(bcp.ClosePort(result));
		String all = readable(out);
		// Keeps only what follows the <NUL> that ends the first XS command; the +5 skips the five
		// characters of "<NUL>".
		String second = all.substring(all.indexOf("<NUL>", all.indexOf("XS;I")) + 5);
		assertEquals("<ESC>AX;-050,+012,+00<LF><NUL><ESC>AY;+00,1,3<LF><NUL><ESC>AY;+00,0,3<LF><NUL>"
				+ "<ESC>XS;I,0001,0001E3021<LF><NUL>", second);
	}

	@Test
	public void cutAndBackFeedRefusedOnAModelWithoutThem() throws Exception {
		// Builds a NOCUT model from DEMO-LP1.ini with CUT2=0 and a back-feed range of 0..0, plus a
		// copy of barcodes.lfm that names it. ISO-8859-1 maps every byte to one char and back, so
		// only the replaced keys differ.
		File system = tmp.newFolder("system");
		String ini = new String(Files.readAllBytes(new File("src/main/assets/DEMO-LP1.ini").toPath()),
				StandardCharsets.ISO_8859_1);
		ini = ini.replace("CUT2=1", "CUT2=0").replace("BCKADJUSTMIN=-99", "BCKADJUSTMIN=0")
				.replace("BCKADJUSTMAX=99", "BCKADJUSTMAX=0");
		Files.write(new File(system, "NOCUT.ini").toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
		String lfm = new String(Files.readAllBytes(new File(LAYOUTS + "barcodes.lfm").toPath()),
				StandardCharsets.ISO_8859_1).replace("Printer=DEMO-LP1", "Printer=NOCUT");
		File layout = new File(system, "nocut.lfm");
		Files.write(layout.toPath(), lfm.getBytes(StandardCharsets.ISO_8859_1));

		BcpControl bcp = newControl("FILE:" + tmp.newFile("nocut.prn").getPath());
		// Points the control at the folder holding NOCUT.ini and selects that model, so the
		// layout's Printer=NOCUT can be found.
		bcp.setGlobalSystemPath(system.getPath());
		bcp.setPrinter("NOCUT");
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(layout.getPath(), result));
		// Cut 10 and back feed 5 are refused, each with its own code, and the cut adjust stays 0.
		assertFalse(bcp.SetCutAdjust(10, result));
		assertEquals(Generate.CTL_E_BCP_PROP_CUT, result.getLongValue());
		assertFalse(bcp.SetBackFeedAdjust(5, result));
		assertEquals(Generate.CTL_E_BCP_PROP_BACKFEED, result.getLongValue());
		assertEquals(0, bcp.GetCutAdjust());
		assertTrue(bcp.ClosePort(result));
	}

	@Test
	public void saveWritesTheLayoutsCommands() throws Exception {
		File saved = new File(tmp.getRoot(), "saved.prn");
		// The control has no port and is never opened. Saving needs only a loaded layout, so the
		// first attempt fails with CTL_E_BCP_NOLOADLFM.
		BcpControl bcp = newControl("");
		assertFalse(bcp.SaveLfmCommands(saved.getPath(), result));
		assertEquals(Generate.CTL_E_BCP_NOLOADLFM, result.getLongValue());
		assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
		assertTrue(bcp.SaveLfmCommands(saved.getPath(), result));
		// The saved file holds exactly the SETUP, FORMATS and DATA command strings of
		// BcpControlTest, in that order.
		assertEquals(SETUP + FORMATS + DATA, readable(saved));
	}
}
