/*
 * Drives one full print run through BcpControl: it takes the port from a system property, loads
 * the printer settings and a layout, fills two named fields, issues two labels, reads the status
 * where the port can give one, and closes the port. Issue needs both an open port and a loaded
 * layout, so OpenPort and LoadLfm come before it and ClosePort comes last. The one result holder
 * is shared by every call, and each call overwrites it before step prints it.
 */
import jp.co.talvito.bcp.library.BcpControl;
import jp.co.talvito.bcp.library.ComStruct;
import jp.co.talvito.bcp.library.LongRef;
import jp.co.talvito.bcp.library.StringRef;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example: prints two labels on the port given as -Dport=... (TCP://127.0.0.1:9100
 * for the printer stand-in, or FILE:<path>), printing each step's result code (0 = success).
 * Run it with: mvn -B -q -Pexample test -Dport=TCP://127.0.0.1:9100
 */
@RunWith(RobolectricTestRunner.class)
public class LabelExample {
	@Test
	public void printTwoLabels() {
		String port = System.getProperty("port", "TCP://127.0.0.1:9100");
		// A port starting with FILE: selects file issue mode and skips GetStatus.
		boolean file = port.startsWith("FILE:");
		BcpControl bcp = new BcpControl();
		bcp.setGlobalSystemPath(new File("src/main/assets").getAbsolutePath());
		bcp.setPrinter("DEMO-LP1");
		bcp.setPortSetting(port);
		LongRef result = new LongRef(0);
		StringRef status = new StringRef("");

		bcp.OpenPort(file ? ComStruct.BcpIssueMode.FILE_ISSUE_MODE : ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE,
				null, result);
		step("OpenPort " + port, result);
		bcp.LoadLfm("example/sample.lfm", result);
		step("LoadLfm example/sample.lfm", result);
		bcp.SetObjDataEx("NAME", "Widget, blue", result);
		step("SetObjDataEx NAME", result);
		bcp.SetObjDataEx("CODE", "490000000001", result);
		step("SetObjDataEx CODE", result);
		// Two labels, cut after each one; in file mode only the send queue is drained, so the
		// printed status stays empty.
		bcp.Issue(2, 1, status, result);
		step("Issue 2 labels, status " + status.getStringValue(), result);
		if (file) {
			System.out.println("GetStatus: a file port gives no status");
		} else {
			bcp.GetStatus(status, result);
			step("GetStatus " + status.getStringValue(), result);
		}
		bcp.ClosePort(result);
		step("ClosePort", result);
	}

	private static void step(String what, LongRef result) {
		System.out.println(what + ": " + result.getLongValue());
	}
}
