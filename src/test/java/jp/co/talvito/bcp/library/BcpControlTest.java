package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import printer.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcpControlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String LAYOUTS = "src/test/resources/layouts/";
	static final String SETUP = "<ESC>C<LF><NUL><ESC>D1530,1000,1500<LF><NUL><ESC>AX;+000,+000,+00<LF><NUL>"
			+ "<ESC>AY;+00,1<LF><NUL><ESC>AY;+00,0<LF><NUL><ESC>C<LF><NUL>";
	static final String FORMATS = "<ESC>XB00;0100,0100,5,1,03,0,0100,+0000000000,020,1<LF><NUL>"
			+ "<ESC>XB01;0100,0400,3,1,02,02,05,05,02,0,0100,+0000000000,1<LF><NUL>";
	static final String DATA = "<ESC>RB00;4901234567894<LF><NUL><ESC>RB01;ABC123<LF><NUL>";

	private final LongRef result = new LongRef(0);
	private final StringRef status = new StringRef("");

	static BcpControl newControl(String port) {
		BcpControl bcp = new BcpControl();
		bcp.setGlobalSystemPath(new File("src/main/assets").getAbsolutePath());
		bcp.setPrinter("DEMO-LP1");
		bcp.setPortSetting(port);
		return bcp;
	}

	static String readable(File f) throws Exception {
		return PrinterStandIn.readable(Files.readAllBytes(f.toPath()));
	}

	/** Opens a FILE port, loads Layout, issues Count labels and closes; gives the file's text. */
	static String issueToFile(TemporaryFolder tmp, String Layout, int Count, int Cut) throws Exception {
		File out = tmp.newFile();
		BcpControl bcp = newControl("FILE:" + out.getPath());
		LongRef result = new LongRef(0);
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(LAYOUTS + Layout, result));
		assertTrue(bcp.Issue(Count, Cut, new StringRef(""), result));
		assertTrue(bcp.ClosePort(result));
		return readable(out);
	}

	@Test
	public void issueToFileWritesBarcodeCommands() throws Exception {
		assertEquals(SETUP + FORMATS + DATA + "<ESC>XS;I,0002,0011C3001<LF><NUL>", issueToFile(tmp, "barcodes.lfm", 2, 1));
	}

	@Test
	public void synchronousIssueAndStatusOverTcp() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try (PrinterStandIn printer = new PrinterStandIn(0, new PrintStream(shown, true))) {
			BcpControl bcp = newControl("TCP://127.0.0.1:" + printer.getPort());
			assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE, null, result));
			assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
			assertTrue(bcp.SetObjDataEx("CODE", "XYZ", result));
			assertTrue(bcp.Issue(3, 0, status, result));
			assertEquals("4010000", status.getStringValue());
			assertTrue(bcp.GetStatus(status, result));
			assertEquals("0020000", status.getStringValue());
			assertTrue(bcp.ClosePort(result));
			List<String> commands = printer.getCommands();
			assertTrue(commands.contains("<ESC>RB01;XYZ<LF><NUL>"));
			assertTrue(commands.contains("<ESC>XS;I,0003,0001C3001<LF><NUL>"));
			assertEquals("<ESC>WS<LF><NUL>", commands.get(commands.size() - 1));
		}
	}

	@Test
	public void asynchronousIssueTellsTheCallback() throws Exception {
		try (PrinterStandIn printer = new PrinterStandIn(0, new PrintStream(new ByteArrayOutputStream()))) {
			BcpControl bcp = newControl("TCP://127.0.0.1:" + printer.getPort());
			List<String> seen = new CopyOnWriteArrayList<>();
			ComStruct.IComStructCallBack callBack = () -> {
				StringRef s = new StringRef("");
				bcp.GetStatus(s, new LongRef(0));
				seen.add(s.getStringValue());
			};
			assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE, callBack, result));
			assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
			assertTrue(bcp.Issue(2, 0, status, result));
			for (int i = 0; i < 100 && !seen.contains("4010000"); i++) {
				Thread.sleep(50);
			}
			assertTrue(bcp.ClosePort(result));
			assertEquals(List.of("4010000"), seen);
		}
	}

	@Test
	public void issueOverBluetooth() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BcpControl bcp = newControl("Bluetooth:00:11:22:33:44:55");
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
		ShadowBluetoothSocket socket = shadowOf(bluetoothSocket(comOf(bcp)));
		assertTrue(bcp.Issue(1, 0, status, result));
		String sent = readAtLeast(socket.getOutputStreamSink(), "XS;I,0001");
		assertTrue(sent, sent.startsWith("\u001bC\n\u0000") && sent.contains("\u001bRB00;4901234567894\n\u0000"));
		assertTrue(bcp.ClosePort(result));
	}

	static ComStruct comOf(BcpControl bcp) throws Exception {
		Field f = BcpControl.class.getDeclaredField("m_Com");
		f.setAccessible(true);
		return (ComStruct) f.get(bcp);
	}

	static BluetoothSocket bluetoothSocket(ComStruct pCom) throws Exception {
		Field f = BluetoothCommunication.class.getDeclaredField("m_Sock");
		f.setAccessible(true);
		return ((BluetoothSocketWrap) f.get(pCom.m_BlueComm)).getBluetoothSocket();
	}

	/** Reads from the printer's side until the text holds Expected, within five seconds. */
	static String readAtLeast(InputStream in, String Expected) throws Exception {
		StringBuilder sb = new StringBuilder();
		long end = System.currentTimeMillis() + 5000;
		while (!sb.toString().contains(Expected) && System.currentTimeMillis() < end) {
			if (in.available() > 0) {
				sb.append((char) in.read());
			} else {
				Thread.sleep(10);
			}
		}
		return sb.toString();
	}

	@Test
	public void errorPathsGiveTheirCodes() throws Exception {
		File out = tmp.newFile("err.prn");
		BcpControl bcp = newControl("FILE:" + out.getPath());
		assertFalse(bcp.ClosePort(result));
		assertEquals(Generate.CTL_E_BCP_NOOPEN, result.getLongValue());
		assertFalse(bcp.Issue(1, 0, status, result));
		assertEquals(Generate.CTL_E_BCP_NOOPEN, result.getLongValue());
		assertFalse(bcp.SetObjDataEx("JAN", "1", result));
		assertEquals(Generate.CTL_E_BCP_NOLOADLFM, result.getLongValue());

		assertFalse(bcp.LoadLfm(LAYOUTS + "other-model.lfm", result));
		assertEquals(Generate.CTL_E_BCP_USEPRINTER, result.getLongValue());
		assertFalse(bcp.LoadLfm(LAYOUTS + "broken.lfm", result));
		assertEquals(Generate.CTL_E_BCP_LOADLFMFILE, result.getLongValue());
		assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
		assertFalse(bcp.SetObjDataEx("NOSUCH", "1", result));
		assertEquals(Generate.CTL_E_BCP_NOFIELD, result.getLongValue());
		assertFalse(bcp.SetObjData(5, "1", result));
		assertEquals(Generate.CTL_E_BCP_NOFIELD, result.getLongValue());

		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertFalse(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertEquals(Generate.CTL_E_BCP_USEOPEN, result.getLongValue());
		assertTrue(bcp.ClosePort(result));

		bcp.setPrinter("NO-SUCH-MODEL");
		assertFalse(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertEquals(Generate.CTL_E_BCP_READBARSET, result.getLongValue());
		bcp.setPrinter("DEMO-LP1");
		bcp.setPortSetting("TCP://127.0.0.1:1");
		assertFalse(bcp.OpenPort(ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE, null, result));
		assertEquals(Generate.CTL_E_BCP_PORTOPEN, result.getLongValue());
	}

	@Test
	public void retrySendsTheFailedIssueAgain() throws Exception {
		try (ScriptedPrinter printer = new ScriptedPrinter(ScriptedPrinter.frame("06", '1'),
				ScriptedPrinter.frame("00", '2'), ScriptedPrinter.frame("40", '1'))) {
			BcpControl bcp = newControl(printer.portSetting());
			assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE, null, result));
			assertFalse(bcp.RetryIssue(status, result));
			assertEquals(Generate.CTL_E_BCP_NOTRETRYERROR, result.getLongValue());
			assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));

			assertFalse(bcp.Issue(1, 0, status, result));
			assertEquals(Generate.CTL_E_BCP_RECVSTATUS, result.getLongValue());
			assertEquals("0610000", status.getStringValue());
			assertTrue(bcp.GetStatus(status, result));
			assertTrue(bcp.RetryIssue(status, result));
			assertEquals("4010000", status.getStringValue());
			assertFalse(bcp.RetryIssue(status, result));
			assertEquals(Generate.CTL_E_BCP_NOTRETRYERROR, result.getLongValue());
			assertTrue(bcp.ClosePort(result));

			String label = "\u001bRB00;4901234567894\n\u0000\u001bRB01;ABC123\n\u0000\u001bXS;I,0001,0001C3001\n\u0000";
			String received = printer.received();
			int first = received.indexOf(label);
			assertTrue(received, first >= 0 && received.indexOf(label, first + 1) > first);
		}
	}
}
