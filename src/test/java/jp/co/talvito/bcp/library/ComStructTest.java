package jp.co.talvito.bcp.library;

import static jp.co.talvito.bcp.library.BcpControlTest.bluetoothSocket;
import static jp.co.talvito.bcp.library.BcpControlTest.newControl;
import static jp.co.talvito.bcp.library.BcpControlTest.readAtLeast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComStructTest {
	private final LongRef result = new LongRef(0);

	@Test
	public void statusReadSkipsARejectedFrameStart() throws Exception {
		byte[] frame = ScriptedPrinter.frame("00", '2');
		byte[] reply = new byte[4 + frame.length];
		System.arraycopy(new byte[] { 1, 2, '0', 1 }, 0, reply, 0, 4);
		System.arraycopy(frame, 0, reply, 4, frame.length);
		try (ScriptedPrinter printer = new ScriptedPrinter(reply)) {
			BcpControl bcp = newControl(printer.portSetting());
			assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE, null, result));
			StringRef status = new StringRef("");
			assertTrue(bcp.GetStatus(status, result));
			assertEquals("0020000", status.getStringValue());
			assertTrue(bcp.ClosePort(result));
		}
	}

	@Test
	public void bluetoothOpensAfterAFailedOpen() throws Exception {
		ComStruct pCom = new ComStruct();
		pCom.iIssMode = ComStruct.BcpIssueMode.FILE_ISSUE_MODE;
		pCom.DeviceNumber = ComStruct.BLUETOOTH_DEVNO;
		String port = "Bluetooth:00:11:22:33:44:55";
		assertFalse(pCom.InitializeDevice(port, result, 0, 0));
		assertEquals(Generate.CTL_E_BCP_PORTOPEN, result.getLongValue());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(pCom.InitializeDevice(port, result, 0, 0));
		TRANSBLOCK pTrans = pCom.GetTransBlock(4);
		System.arraycopy("\u001bC\n\u0000".getBytes(StandardCharsets.ISO_8859_1), 0, pTrans.pBlock, 0, 4);
		pTrans.BlockSize = 4;
		pCom.FlushSendBuffer();
		assertEquals("\u001bC\n\u0000", readAtLeast(shadowOf(bluetoothSocket(pCom)).getOutputStreamSink(), "\u001bC\n\u0000"));
		pCom.Dispose();
	}

	@Test
	public void aDataLessEntryIsReportedWithItsCode() {
		ComStruct pCom = new ComStruct();
		pCom.iIssMode = ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE;
		pCom.SetNoActiveObject();
		// A retry's backup and restore keep the entry's code.
		pCom.backupData();
		pCom.restoreData();
		assertEquals(-1, pCom.CheckRecStatusEx());
		assertEquals(-1, pCom.CheckRecStatusEx3());
		assertEquals(-1, pCom.CheckRecStatusEx4());
		assertTrue(pCom.WaitReceiveStatus3(100));
		StringRef status = new StringRef("x");
		assertEquals(-1, pCom.CheckRecStatus(status, result));
		assertEquals(Generate.CTL_E_BCP_COMMS, result.getLongValue());
		assertEquals("", status.getStringValue());
		assertNull(pCom.GetHeadRecData());
	}
}
