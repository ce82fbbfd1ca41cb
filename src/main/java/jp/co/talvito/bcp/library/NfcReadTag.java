/*
 * Reads NFC tags carrying SSID, MAC and BD address text and checks the values before use. The
 * constructor gets the default adapter and prepares foreground dispatch that sends NDEF tags of
 * any MIME type back to the same activity, and enableForegroundDispatch and
 * disableForegroundDispatch switch it on and off. Each tag intent passed to onMyNewIntent is
 * parsed into the instance map mTadRecordMap. isValidInputData then checks those raw values and
 * puts formatted ones into a static map that getTagData exposes to all instances. The context must
 * be an Activity, because the dispatch calls cast it.
 */
package jp.co.talvito.bcp.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class NfcReadTag {
	private final String TAG = "NfcReadTag";
	private NfcAdapter mNfcAdapter;
	private Context context;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mIntentFilters;
	private String[][] mNFCTechLists = null;
	LongRef Result=null;
	
	/*
	 * The HashMap mTadRecordMap contains the Tagged data.
	 * The keys are "SSID://", "MAC://", "BD://"
	 * The values are SSID, MAC address, BD address respectively.
	 */
	public HashMap<String, String> mTadRecordMap = new HashMap<String, String>();

	/**
	 * Static, so every instance reads and writes one formatted map. Its entries stay until
	 * setTagData replaces the map or a later validation overwrites them.
	 */
	public static HashMap<String, String> mformattedTadRecordMap = new HashMap<String, String>();

	public NfcReadTag(Context context){
		this.context = context;
		// The status from initNfcAdapter lands in this local LongRef and is not kept. Without an
		// adapter, mNfcAdapter stays null and both dispatch methods then do nothing.
		LongRef result=new LongRef(0);
		initNfcAdapter(result);
	}

	@SuppressLint("NewApi")
	public boolean initNfcAdapter(LongRef Result) {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		if (mNfcAdapter != null) {
			Log.d(TAG,"NFC tag");
			// The PendingIntent reopens the context's own class with FLAG_ACTIVITY_SINGLE_TOP. A
			// tag that reaches the activity already on top is therefore delivered to that instance
			// as a new intent instead of starting another copy.
			mPendingIntent = PendingIntent.getActivity(context, 0,
		    new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		    // mPendingIntent is instance of PendingIntent which is to be initialized
		    IntentFilter ndefIntent = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
				try {
					ndefIntent.addDataType("*/*");
					mIntentFilters = new IntentFilter[]{ndefIntent};
				} catch (Exception e) {
					Log.e("TagDispatch", e.toString());
					return false;
				}
		}else{
			Result.setLongValue(Generate.CTL_E_BCP_NFC_NOTSUPPORTED);
			Log.d(TAG,"This phone is not NFC enabled.");
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void enableForegroundDispatch() {
		if (mNfcAdapter != null) {	
				// The cast needs context to be an Activity, and Android accepts foreground
				// dispatch only while that activity is in the foreground. With null tech lists,
				// only the intent filters apply.
				mNfcAdapter.enableForegroundDispatch((Activity) context, mPendingIntent, mIntentFilters,
					mNFCTechLists);	
		} 
	}

	@SuppressLint("NewApi")
	public void disableForegroundDispatch() {
		if (mNfcAdapter != null) {	
			mNfcAdapter.disableForegroundDispatch((Activity) context);
		} 
	}

	@SuppressLint("NewApi")
	public boolean onMyNewIntent(Intent intent, LongRef Result) {
		NdefRecord relayRecord;
		NdefRecord[] recs;
		String action = intent.getAction();

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		String s = action + "\n\n" + (tag != null ? tag.toString() : "");

		// parse

		Parcelable[] data = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

		// Returns false only when a tag has no NDEF messages or a MIME record matches none of the
		// known layouts, both with READTAGFAILED. An exception also sets READTAGFAILED but still
		// returns true, and an intent without a tag returns true with nothing changed.
		try {
			if (tag != null) {
				if (data == null){
					Result.setLongValue(Generate.CTL_E_BCP_NFC_READTAGFAILED);
					return false;
				}


				try{
					for (int i = 0; i < data.length; i++) {
						recs = ((NdefMessage) data[i]).getRecords();
						for (int j = 0; j < recs.length; j++) {
							s += "Type : " + recs[j].getTnf() + "\n\n";
							if (recs[j].getTnf() == NdefRecord.TNF_MIME_MEDIA) {

								byte[] payload = recs[j].getPayload();
								// The top bit of the first payload byte picks the charset, UTF-8
								// when clear and UTF-16 when set. The whole payload, first byte
								// included, is then decoded with it.
								String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
								String recordString = new String(payload, 0, payload.length, textEncoding);

								if (recordString.contains("SSID://") && recordString.contains("MAC://") && recordString.contains("BD://")) {
									//read MAC address and BD address
									int index = recordString.indexOf("MAC://");
									mTadRecordMap.put("SSID://", recordString.substring(7, index));
									mTadRecordMap.put("MAC://", recordString.substring(index + 6, recordString.indexOf("BD://")));
									index = recordString.indexOf("BD://");
									mTadRecordMap.put("BD://", recordString.substring(index + 5, recordString.length()));

								} else if (recordString.contains("SSID://") && recordString.contains("MAC://")) {
									//read MAC address
									int index = recordString.indexOf("MAC://");
									mTadRecordMap.put("SSID://", recordString.substring(7, index));
									mTadRecordMap.put("MAC://", recordString.substring(index + 6, recordString.length()));									
								} else if (recordString.contains("BD://")) {
									//read BD address
									int index = recordString.indexOf("BD://");
									mTadRecordMap.put("BD://", recordString.substring(index + 5, recordString.length()));									
								} else {
									//Unknown record data
									Result.setLongValue(Generate.CTL_E_BCP_NFC_READTAGFAILED);
									Log.d(TAG,"Unknown type");
									return false;
								}

								s += "\n\nNdefMessage[" + i + "], NdefRecord[" + j + "]:\n\"" + recordString + "\"";
							} else {
								relayRecord = recs[j];
								// Non-MIME records are decoded with the platform default charset
								// and only shown as a toast, with nothing stored.
								String nfcData = new String (relayRecord.getPayload());
								Toast.makeText(context, nfcData, Toast.LENGTH_SHORT).show();
							}
						} 
					}
				} catch (Exception e) {
					Result.setLongValue(Generate.CTL_E_BCP_NFC_READTAGFAILED);
					Log.e("TagDispatch", e.toString());
				}
			}
		} catch (Exception e) {
			Result.setLongValue(Generate.CTL_E_BCP_NFC_READTAGFAILED);
			Log.e("TagRead", e.toString());
		}
		Log.d(TAG, "Result : "+ s);

		//end parse
		return true;
	}

	/*
	 * Inserts : : colon characters between each two hex characters.
	 */
	private String formatMacAddress(String mac) {
		int groupChar = 0;
		String formattedMac = "";
		for (int i = 0; i < mac.length(); i++) {
			formattedMac += mac.charAt(i);
			groupChar++;
			if (groupChar == 2) {
				formattedMac += ":";
				groupChar = 0;
			}
		}

		// Only a 12-character input loses the trailing colon: "001122334455" becomes
		// "00:11:22:33:44:55", while "0011" stays "00:11:".
		if (mac.length() == 12) {
			formattedMac = formattedMac.substring(0, formattedMac.length() - 1);
		}
		return formattedMac;
	}

	/*
	 * This function accepts a hashmap which contains Tag data,validates and loads to mformattedTadRecordMap hash map.
	 * After validating, a user requires to call getTagData to get access to the loaded data .
	 */
	public boolean isValidInputData(HashMap<String, String> mTagRecordMap) {
		// The pattern accepts one to six colon-separated hex pairs. After the 12-character check
		// the formatted value always has six pairs, so the match only tests that every character
		// is hex.
		String regex = "([0-9a-fA-F][0-9a-fA-F]:){0,5}[0-9a-fA-F][0-9a-fA-F]";
		if (mTagRecordMap.size() > 0) {
			for(Map.Entry<String, String> s: mTagRecordMap.entrySet()) {
				if (s.getKey().contains("MAC://")) {
					if (s.getValue().length() == 12) {
						// The formatted address is stored before the hex check, so a value that
						// fails still ends up in the shared map. HashMap order is unspecified, so
						// which entries are stored before a failure also varies.
						getTagData().put(s.getKey(), formatMacAddress(s.getValue()));
						if (!formatMacAddress(s.getValue()).matches(regex)) {
							Log.d(TAG, "Invalid MACaddress");
							return false;
						}					
					} else {
						Log.d(TAG, "Invalid MAC address");
						return false;
					}
				} else if (s.getKey().contains("BD://")) {
					if (s.getValue().length() == 12) {
						getTagData().put(s.getKey(), formatMacAddress(s.getValue()));
						if (!formatMacAddress(s.getValue()).matches(regex)) {
							Log.d(TAG, "Invalid BD address");
							return false;
						}					
					} else {
						Log.d(TAG, "Invalid BD address");
						return false;
					}
				} else {
					// Any key other than MAC or BD is treated as the SSID, which must be 13
					// characters starting with "@" and is stored unchanged.
					if (s.getValue().length() == 13) {
						if (s.getValue().startsWith("@")) {
							getTagData().put(s.getKey(), s.getValue());
						}	else {
							Log.d(TAG, "Invalid SSID");
							return false;
						}
					} else {
						Log.d(TAG, "Invalid SSID");
						return false;
					}
				}
			}
		} else {
			// An empty map fails without touching the formatted map.
			return false;
		}
		return true;
	}

	public HashMap<String, String> getTagData() {
		// Returns the shared static map itself, so changes made through it reach every instance.
		return mformattedTadRecordMap;
	}

	public void setTagData(HashMap<String, String> mformattedTadRecordMap) {
		// Replaces the map for all instances, not only this one.
		NfcReadTag.mformattedTadRecordMap = mformattedTadRecordMap;
	}
	
	public HashMap<String, String> getTagRawData() {
		return mTadRecordMap;
	}
	
	public void setTagRawData(HashMap<String, String> mTadRecordMap) {
		// Later tag reads add their entries to the map passed here.
		this.mTadRecordMap = mTadRecordMap;
	}
}
