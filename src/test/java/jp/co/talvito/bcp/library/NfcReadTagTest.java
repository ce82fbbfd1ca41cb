package jp.co.talvito.bcp.library;

import static jp.co.talvito.bcp.library.BcpControlTest.newControl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcReadTagTest {

	/**
	 * createMockTag is not public API, so it is called through reflection, with id {1}, no
	 * technologies and no extras.
	 */
	private static Intent tagIntent(String record) throws Exception {
		Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, new byte[] { 1 }, new int[0], new Bundle[0], 0L);
		NdefMessage message = new NdefMessage(NdefRecord.createMime("application/x-printer",
				record.getBytes(StandardCharsets.UTF_8)));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
	}

	@Test
	public void tagGivesABluetoothPortSetting() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LongRef result = new LongRef(0);
		// With no NFC feature reported, initialisation fails with CTL_E_BCP_NFC_NOTSUPPORTED.
		assertFalse(new NfcReadTag(activity).initNfcAdapter(result));
		assertEquals(Generate.CTL_E_BCP_NFC_NOTSUPPORTED, result.getLongValue());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		NfcReadTag reader = new NfcReadTag(activity);
		result.setLongValue(0);
		// Each value follows its key prefix. The twelve MAC digits 001122334455 are stored as
		// 00:11:22:33:44:55.
		assertTrue(reader.onMyNewIntent(tagIntent("SSID://@PRINTER00001MAC://001122334455BD://AABBCCDDEEFF"), result));
		assertEquals(0, result.getLongValue());
		assertTrue(reader.isValidInputData(reader.getTagRawData()));
		assertEquals("00:11:22:33:44:55", reader.getTagData().get("MAC://"));

		// The adapter is enabled before OpenPort, so the Bluetooth port opens.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BcpControl bcp = newControl("Bluetooth:" + reader.getTagData().get("BD://"));
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.ClosePort(result));

		HashMap<String, String> bad = new HashMap<>();
		bad.put("BD://", "AABBCCDDEE");
		assertFalse(reader.isValidInputData(bad));
		// A record with none of the known keys fails with CTL_E_BCP_NFC_READTAGFAILED.
		assertFalse(reader.onMyNewIntent(tagIntent("UNKNOWN"), result));
		assertEquals(Generate.CTL_E_BCP_NFC_READTAGFAILED, result.getLongValue());
	}
}
