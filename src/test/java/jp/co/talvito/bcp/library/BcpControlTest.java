package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcpControlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String LAYOUTS = "src/test/resources/layouts/";

	private BcpControl newControl(String port) {
		BcpControl bcp = new BcpControl();
		bcp.setGlobalSystemPath(new File("src/main/assets").getAbsolutePath());
		bcp.setPrinter("DEMO-LP1");
		bcp.setPortSetting(port);
		return bcp;
	}

	@Test
	public void issueToFileWritesBarcodeCommands() throws Exception {
		File out = tmp.newFile("out.prn");
		BcpControl bcp = newControl("FILE:" + out.getPath());
		LongRef result = new LongRef(0);
		StringRef status = new StringRef("");
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(LAYOUTS + "barcodes.lfm", result));
		assertTrue(bcp.Issue(2, 1, status, result));
		assertTrue(bcp.ClosePort(result));
		String written = PrinterStandIn.readable(Files.readAllBytes(out.toPath()));
		assertEquals("<ESC>C<LF><NUL><ESC>D1530,1000,1500<LF><NUL><ESC>AX;+000,+000,+00<LF><NUL>"
				+ "<ESC>AY;+00,1<LF><NUL><ESC>AY;+00,0<LF><NUL><ESC>C<LF><NUL>"
				+ "<ESC>XB00;0100,0100,5,1,03,0,0100,+0000000000,020,1<LF><NUL>"
				+ "<ESC>XB01;0100,0400,3,1,02,02,05,05,02,0,0100,+0000000000,1<LF><NUL>"
				+ "<ESC>RB00;4901234567894<LF><NUL><ESC>RB01;ABC123<LF><NUL>"
				+ "<ESC>XS;I,0002,0011C3001<LF><NUL>", written);
	}
}
