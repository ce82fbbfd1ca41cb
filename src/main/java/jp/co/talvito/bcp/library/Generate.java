/*
 * Holds the constant tables of a label-printer library (barcode types, check-digit schemes,
 * printer modes, command lengths, error codes), with helpers for byte conversion, INI-style
 * profiles, barcode data and bitmap packing. GenerateBarcode turns the bar-type and check-digit
 * letters into indexes and checks them and the data against entries that GetXmlResourceString
 * reads from resource.xml under the system path. It then hands off to a Revise method that
 * rewrites the caller's StringBuilder in place. Profile reads and writes use in-memory key lists
 * when the file name equals one recorded by ReadfiletoArray or SetArrayFileName, and the file on
 * disk otherwise. currCharset, set by SetCurrentEncoding, is the encoding GetBytes falls back to.
 */
package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instance state is shared across calls: the two recorded file names and their key/value lists
 * feed the profile methods, currCharset feeds GetBytes, and g_SystemPath must be set before any
 * barcode or resource call, since each of those parses resource.xml from that folder. The
 * checksum, parsing and packing helpers are static and touch no instance state.
 */
public class Generate {

	// 同期・非同期モード用
	// -------------------

	// 文字コードパターン
	public static final int NUMELIC = 0;
	public static final int NUMELICALPHE = 1;
	public static final int ASCII_UPPER = 2;
	public static final int ASCII = 3;
	/**
	 * CheckValidData has no case for FULL_CODE, so that class, like any value outside 0..3, ends
	 * its check and accepts every character.
	 */
	public static final int FULL_CODE = 4;

	// バーコードタイプ
	public static final int BAR_JAN8 = 0;
	/**
	 * Each index equals the bar-type letter minus 'A' as computed in GenerateBarcode, so it pairs
	 * with the char constant of the same name further down: 'F' (CODE128_AUTO) gives 5. The index
	 * also names the resource key, e.g. BAR_EAN128 reads BARCODE_PARAM15.
	 */
	public static final int BAR_JAN13 = 1;
	public static final int BAR_UPC_E = 2;
	public static final int BAR_EAN13_2DIGITS = 3;
	public static final int BAR_EAN13_5DIGITS = 4;
	public static final int BAR_CODE128_AUTO = 5;// 自動
	public static final int BAR_CODE128 = 6;
	public static final int BAR_CODE93 = 7;
	public static final int BAR_UPC_E_2DIGITS = 8;
	public static final int BAR_UPC_E_5DIGITS = 9;
	public static final int BAR_EAN8_2DIGITS = 10;
	public static final int BAR_EAN8_5DIGITS = 11;
	public static final int BAR_UPC_A = 12;
	public static final int BAR_UPC_A_2DIGITS = 13;
	public static final int BAR_UPC_A_5DIGITS = 14;
	public static final int BAR_EAN128 = 15;
	public static final int BAR_MSI = 16;
	public static final int BAR_INTERLEAVED_2_OF_5 = 17;
	public static final int BAR_CODE39 = 18;
	public static final int BAR_CODE39_FULL_ASCII = 19;
	public static final int BAR_NW_7 = 20;
	public static final int BAR_INDUSTRIAL_2_OF_5 = 21;

	// チェックデジットタイプ
	public static final int CD_NONE = 0; // なし
	/**
	 * GenerateBarcode reads check-digit letters '0'..'9' as 0..9 and 'A'..'D' as 10..13, matching
	 * the char constants of the same names further down; CheckCDType then accepts only 1..13, so
	 * CD_NONE is refused there.
	 */
	public static final int CD_MODULUS10 = 1; // モジュラス10
	public static final int CD_MODULUS10_PRICE4 = 2; // モジュラス10 プライス4
	public static final int CD_MODULUS10_PRICE5 = 3; // モジュラス10 プライス5
	public static final int CD_MODULUS43 = 4; // モジュラス43
	public static final int CD_MODULUS47 = 5; // モジュラス47
	public static final int CD_IBM_MODULUS10 = 6; // IBM モジュラス10
	public static final int CD_IBM_MODULUS11 = 7; // IBM モジュラス11
	public static final int CD_IBM_MODULUS10_10 = 8; // IBM モジュラス10_10
	public static final int CD_IBM_MODULUS11_10 = 9; // IBM モジュラス11_10
	public static final int CD_PSEUDO103 = 10; // 疑似103
	public static final int CD_MODULUS10_PSEUDO103 = 11; // モジュラス10_疑似103
	public static final int CD_MODULUS_CHECK = 12; // Modulus CHECK
	public static final int CD_DBP_MODULUS10 = 13; // ﾄﾞｲﾂ製ﾊﾟｯｹｰｼﾞ MOD 10

	// コード128
	public static final int SHIFT_CODE = 98;
	public static final int CODE_A = 101;
	public static final int CODE_B = 100;
	public static final int CODE_C = 99;
	public static final int FNC1_CODE = 102;
	public static final int START_CODE_A = 103;
	public static final int START_CODE_B = 104;
	public static final int START_CODE_C = 105;

	public static final int TO_DSRTO = 600000; // 600
	public static final int TO_HEDTIM = 30000; // 30
	public static final int TO_DEF = 90000; // 90

	// ///////定数定義(プリンタライブラリエラーコード)////////////////
	public static final int NORMAL_END = 0; // ・正常終了
	public static final int SYSTEM_ERROR = -1; // ・ＯＳ環境異常
	public static final int TIMEOUT_ERROR = -2; // ・タイムアウトエラー
	public static final int SEND_ERROR = -4; // ・本体未開
	public static final int DEVICE_ERROR = -7; // ・発行処理中
	/**
	 * Distinct single bits, so several events can be combined with | and tested with &.
	 */
	public static final int COM_EVENT_WAIT = 0x00000001; // WAITEVENT
	public static final int COM_EVENT_SEND = 0x00000002; // TXEMPTY
	public static final int COM_EVENT_CTS = 0x00000004; // CTS
	public static final int COM_EVENT_DSR = 0x00000008; // DSR

	// ///////定数定義(BCP独自エラーコード)////////////////

	public static final int CUSTOM_CTL_SCODE = -2146828288;
	/**
	 * Each code is the negative base above plus a fixed offset, so every one of them is negative,
	 * e.g. CTL_E_BCP_PORTOPEN = -2146828288 + 1000 = -2146827288.
	 */
	public static final int CTL_E_BCP_MEMOVER = CUSTOM_CTL_SCODE + 7;
	public static final int CTL_E_BCP_PORTOPEN = CUSTOM_CTL_SCODE + 1000;
	public static final int CTL_E_BCP_NOOPEN = CUSTOM_CTL_SCODE + 1001;
	public static final int CTL_E_BCP_USEOPEN = CUSTOM_CTL_SCODE + 1002;
	public static final int CTL_E_BCP_PORTWRITE = CUSTOM_CTL_SCODE + 1003;
	public static final int CTL_E_BCP_TIMEOUT = CUSTOM_CTL_SCODE + 1100;
	public static final int CTL_E_BCP_COMMS = CUSTOM_CTL_SCODE + 1101;
	public static final int CTL_E_BCP_RECVSTATUS = CUSTOM_CTL_SCODE + 1102;
	public static final int CTL_E_BCP_MODECHANGE = CUSTOM_CTL_SCODE + 1103;
	public static final int CTL_E_BCP_NODATA = CUSTOM_CTL_SCODE + 1104;
	public static final int CTL_E_BCP_REMAINSEND = CUSTOM_CTL_SCODE + 1105;
	public static final int CTL_E_BCP_BEFOREEND = CUSTOM_CTL_SCODE + 1106;
	public static final int CTL_E_BCP_NOIDLE = CUSTOM_CTL_SCODE + 1107;
	public static final int CTL_E_BCP_DIFFERENTMODE = CUSTOM_CTL_SCODE + 1108;
	public static final int CTL_E_BCP_READPRINTERSET = CUSTOM_CTL_SCODE + 1200;
	public static final int CTL_E_BCP_READBARSET = CUSTOM_CTL_SCODE + 1201;
	public static final int CTL_E_BCP_LOADLFMFILE = CUSTOM_CTL_SCODE + 1300;
	public static final int CTL_E_BCP_USEPRINTER = CUSTOM_CTL_SCODE + 1301;
	public static final int CTL_E_BCP_FORMAT = CUSTOM_CTL_SCODE + 1302;
	public static final int CTL_E_BCP_NOFIELD = CUSTOM_CTL_SCODE + 1303;
	public static final int CTL_E_BCP_NOLOADLFM = CUSTOM_CTL_SCODE + 1304;
	public static final int CTL_E_BCP_INCOLLECTVAL = CUSTOM_CTL_SCODE + 1305;
	public static final int CTL_E_BCP_NOBITMAP = CUSTOM_CTL_SCODE + 1306;
	public static final int CTL_E_BCP_ALLOBJERROR = CUSTOM_CTL_SCODE + 1307;
	public static final int CTL_E_BCP_PARTOBJERROR = CUSTOM_CTL_SCODE + 1308;
	public static final int CTL_E_BCP_DATFORMAT = CUSTOM_CTL_SCODE + 1309;
	public static final int CTL_E_BCP_NOLOADDAT = CUSTOM_CTL_SCODE + 1310;
	public static final int CTL_E_BCP_NOTSUPPORTED = CUSTOM_CTL_SCODE + 2000;
	public static final int CTL_E_BCP_BMPSIZE = CUSTOM_CTL_SCODE + 2001;
	public static final int CTL_E_BCP_CANCELLED = CUSTOM_CTL_SCODE + 2002;
	public static final int CTL_E_BCP_NOTRETRYERROR = CUSTOM_CTL_SCODE + 2003;
	public static final int CTL_E_BCP_FINDRETRYERROR = CUSTOM_CTL_SCODE + 2004;
	public static final int CTL_E_BCP_ONE = CUSTOM_CTL_SCODE + 2100;
	public static final int CTL_E_BCP_TWO = CUSTOM_CTL_SCODE + 2101;
	public static final int CTL_E_BCP_THREE = CUSTOM_CTL_SCODE + 2102;
	public static final int CTL_E_BCP_FOUR = CUSTOM_CTL_SCODE + 2103;
	public static final int CTL_E_BCP_FIVE = CUSTOM_CTL_SCODE + 2104;
	public static final int CTL_E_BCP_SIX = CUSTOM_CTL_SCODE + 2105;
	public static final int CTL_E_BCP_PROP_BACKFEED = CUSTOM_CTL_SCODE + 3000;
	public static final int CTL_E_BCP_PROP_CUT = CUSTOM_CTL_SCODE + 3001;
	public static final int CTL_E_BCP_PROP_FEED = CUSTOM_CTL_SCODE + 3002;
	public static final int CTL_E_BCP_PROP_HEAT = CUSTOM_CTL_SCODE + 3003;
	public static final int CTL_E_BCP_PROP_PORTSET = CUSTOM_CTL_SCODE + 3004;
	public static final int CTL_E_BCP_PROP_PRINTMODE = CUSTOM_CTL_SCODE + 3005;
	public static final int CTL_E_BCP_PROP_PRINTSPEED = CUSTOM_CTL_SCODE + 3006;
	public static final int CTL_E_BCP_PROP_RIBBON = CUSTOM_CTL_SCODE + 3007;
	public static final int CTL_E_BCP_PROP_RIBBONMODE = CUSTOM_CTL_SCODE + 3008;
	public static final int CTL_E_BCP_PROP_ROTATION = CUSTOM_CTL_SCODE + 3009;
	public static final int CTL_E_BCP_PROP_SENSOR = CUSTOM_CTL_SCODE + 3010;
	public static final int CTL_E_BCP_PROP_SYSTEMPATH = CUSTOM_CTL_SCODE + 3011;
	public static final int CTL_E_BCP_PROP_USEPRINTER = CUSTOM_CTL_SCODE + 3012;

	public static final int CTL_E_BCP_NFC_NOTSUPPORTED = CUSTOM_CTL_SCODE + 4000;// （-2146824288）
	public static final int CTL_E_BCP_NFC_READTAGFAILED = CUSTOM_CTL_SCODE + 4001;// （-2146824287）
	public static final int CTL_E_BCP_NFC_INTERFACECONNFAILED = CUSTOM_CTL_SCODE + 4002;// （-2146824286）
	public static final int CTL_E_BCP_NFC_DEVICENOTEXIST = CUSTOM_CTL_SCODE + 4003;// （-2146824285）
	public static final int CTL_E_BCP_NFC_INVALIDSSIDORMACORBDADDR = CUSTOM_CTL_SCODE + 4004;// （-2146824284）
	public static final int CTL_E_BCP_NFC_WIFI_NOTSUPPORTED = CUSTOM_CTL_SCODE + 4005;// （-2146824283）
	public static final int CTL_E_BCP_NFC_BT_NOTSUPPORTED = CUSTOM_CTL_SCODE + 4006;// （-2146824282）
	public static final int CTL_E_BCP_NFC_TAGEMPTY = CUSTOM_CTL_SCODE + 4007;// （-2146824281）

	public static final int CTL_E_OUTOFMEMORY = 8000;

	// ///////定数定義(バーコードデータパラメータ)////////////////
	public static final char JAN8 = 'A';
	public static final char JAN13 = 'B';
	public static final char UPC_E = 'C';
	public static final char EAN13_2DIGITS = 'D';
	public static final char EAN13_5DIGITS = 'E';
	public static final char CODE128_AUTO = 'F';
	public static final char CODE128 = 'G';
	public static final char CODE93 = 'H';
	public static final char UPC_E_2DIGITS = 'I';
	public static final char UPC_E_5DIGITS = 'J';
	public static final char EAN8_2DIGITS = 'K';
	public static final char EAN8_5DIGITS = 'L';
	public static final char UPC_A = 'M';
	public static final char UPC_A_2DIGITS = 'N';
	public static final char UPC_A_5DIGITS = 'O';
	public static final char EAN128 = 'P';
	public static final char MSI = 'Q';
	public static final char INTERLEAVED_2_OF_5 = 'R';
	public static final char CODE39 = 'S';
	public static final char CODE39_FULL_ASCII = 'T';
	public static final char NW_7 = 'U';
	public static final char INDUSTRIAL_2_OF_5 = 'V';

	public static final char WPCCHAR = '@';
	public static final char NONE = '0';
	public static final char MODULUS10 = '1';
	public static final char MODULUS10_PRICE4 = '2';
	public static final char MODULUS10_PRICE5 = '3';
	public static final char MODULUS43 = '4';
	public static final char MODULUS47 = '5';
	public static final char IBM_MODULUS10 = '6';
	public static final char IBM_MODULUS11 = '7';
	public static final char IBM_MODULUS10_10 = '8';
	public static final char IBM_MODULUS11_10 = '9';
	public static final char PSEUDO103 = 'A';
	public static final char MODULUS10_PSEUDO103 = 'B';
	public static final char MODULUS_CHECK = 'C';
	public static final char DBP_MODULUS10 = 'D';

	public static final int MAX_DATA_LENGTH = 2048;

	// オブジェクトタイプ定義
	public static final int CHAR = 0;
	public static final int LINE_FIELD = 1;
	public static final int RECTANGLE = 2;
	public static final int ROUNDRECT = 3;
	public static final int CIRCLE_FIELD = 4;
	public static final int BARCODE = 5;
	public static final int BMPFILE = 6;
	public static final int POLYGON = 7;
	public static final int DATACODE = 8; // データマトリックス
	public static final int PDF417 = 9;
	public static final int QRCODE = 10;
	public static final int POSTCODE = 11; // 郵便番号
	public static final int MAXICODE = 12;
	public static final int OUTCHAR = 13;
	public static final int RSS14 = 15;
	public static final int RFID = 20;

	/**
	 * Working length the Revise methods and CalcModulus10 pad data to with setLength, so check
	 * digits and shifted characters can be written by index; the padding is '\0', which StrLen
	 * cuts off afterwards. Indexes written must stay below 300, or setCharAt throws.
	 */
	public static final int BARDATA_LENGTH = 300;
	// プリンタモード定義
	public static final int MODE_LABEL = 48;
	public static final int MODE_LABEL_IRDA = 176;
	public static final int MODE_RECEIPT = 49;
	public static final int MODE_RECEIPT1 = 50;
	public static final int MODE_ESCPOS = 52;
	public static final int MODE_TPCL = 65;
	public static final int MODE_TPCL1 = 66;
	public static final int MODE_CMODE = 67; // C modeの設定用
	public static final int MODE_ZMODE = 68; // Z modeの設定用
	public static final int MODE_TPCL_IRDA = 193;
	public static final int MODE_TPCL1_IRDA = 194;
	public static final int MODE_RECEIPT_IRDA = 177;
	public static final int MODE_RECEIPT1_IRDA = 178;
	public static final int MODE_ESCPOS_IRDA = 180;

	public static final String MODESTR_LABEL = "LABEL";
	public static final String MODESTR_LABEL_IRDA = "LABEL";
	public static final String MODESTR_RECEIPT = "RECEIPT";
	public static final String MODESTR_RECEIPT1 = "RECEIPT1";
	public static final String MODESTR_ESCPOS = "ESC/POS";
	public static final String MODESTR_TPCL = "TPCL";
	public static final String MODESTR_CMODE = "C Mode";
	public static final String MODESTR_ZMODE = "Z Mode";
	public static final String MODESTR_TPCL1 = "TPCL1";
	public static final String MODESTR_TPCL_IRDA = "TPCL";
	public static final String MODESTR_TPCL1_IRDA = "TPCL1";
	public static final String MODESTR_RECEIPT_IRDA = "RECEIPT";
	public static final String MODESTR_RECEIPT1_IRDA = "RECEIPT1";
	public static final String MODESTR_ESCPOS_IRDA = "ESC/POS";
	public static final String MODESTR_LABEL_S = "LABEL(S)";
	public static final String MODESTR_TPCL_S = "TPCL (S)";
	public static final String MODESTR_TPCL_LE = "TPCL-LE";
	public static final String MODESTR_TPCL1_S = "TPCL1(S)";
	public static final String MODESTR_TPCL1_LE = "TPCL-LE1";

	// 接続タイプ定義
	public static final int OTHER = 0x0002;

	// ////////////////定数定義(テンプレート編集用)/////////////////
	public static final int MAX_CMD_LEN = 2048; // テンプレートコマンド最大バッファ長(印刷パラメータ・オフセットパラメータパース用)

	// コマンドレングス
	public static final int FEED_CMD_LENGTH = 9;
	public static final int LSIZE_CMD_LENGTH = 18;
	public static final int LWIDE_CMD_LENGTH = 19;
	public static final int PADJUST_CMD_LENGTH = 19;
	public static final int BPADJUST_CMD_LENGTH = 9;
	public static final int DADJUST_CMD_LENGTH = 11;
	public static final int DADJUST_CMD_LENGTH2 = 13;
	public static final int THRESHOLD_CMD_LENGTH = 7;
	public static final int CLRIMAGE_CMD_LENGTH = 4;
	public static final int AREACLR_CMD_LENGTH = 27;
	public static final int LINE_CMD_LENGTH = 33;
	public static final int CIRCLE_CMD_LENGTH = 33;
	public static final int ROUNDRECT_CMD_LENGTH = 33;
	public static final int RASTER_FONT_FORMAT_CMD_LENGTH = 56;
	public static final int RASTER2_FONT_FORMAT_CMD_LENGTH = 60;
	public static final int GAIJI_FORMAT_CMD_LENGTH = 57;
	public static final int GAIJI2_FORMAT_CMD_LENGTH = 61;
	public static final int OUTLINE_FORMAT_CMD_LENGTH = 54;
	public static final int OUTLINE2_FORMAT_CMD_LENGTH = 75;
	public static final int BARCODE1_FORMAT_CMD_LENGTH = 52;
	public static final int BARCODE2_FORMAT_CMD_LENGTH = 60;
	public static final int DATAMATRIX1_FORMAT_CMD_LENGTH = 30;
	public static final int DATAMATRIX2_FORMAT_CMD_LENGTH = 38;
	public static final int PDF_FORMAT_CMD_LENGTH = 35;
	public static final int QRCODE1_FORMAT_CMD_LENGTH = 31;
	public static final int QRCODE2_FORMAT_CMD_LENGTH = 34;
	public static final int MAXICODE_FORMAT_CMD_LENGTH = 24;
	public static final int CUSTOMER_FORMAT_CMD_LENGTH = 31;
	public static final int ISSUE_CMD_LENGTH = 22;
	public static final int EXHAUST_CMD_LENGTH = 5;
	public static final int FORWARD_FEED_CMD_LENGTH = 10;
	public static final int BACKWARD_FEED_CMD_LENGTH = 10;
	public static final int BADDOT_CMD_LENGTH = 10;
	public static final int PRINTER_RESET_CMD_LENGTH = 7;
	public static final int REQUEST_STATUS_CMD_LENGTH = 5;
	public static final int DUMMY_DATA_LENGTH = 9;
	public static final int GS1DATABAR_FORMAT_CMD_LENGTH = 46;
	public static final int AZTEC_FORMAT_CMD_LENGTH = 60;

	// プリンタ設置角度
	public static final int ANGLE_0 = 0;
	public static final int ANGLE_90 = 1;
	public static final int ANGLE_180 = 2;
	public static final int ANGLE_270 = 3;

	/**
	 * Lower-cased path of the .lfm or .l90 file whose entries sit in arlLfmKey and arlLfmParam;
	 * the profile methods compare a file name to it, ignoring case, to choose those lists over the
	 * disk file.
	 */
	protected String strLfmName;

	public String getStrLfmName() {
		return strLfmName;
	}

	/**
	 * The same for the .ini file whose entries sit in arlPrtKey and arlPrtParam.
	 */
	protected String strPrtName;

	public String getStrPrtName() {
		return strPrtName;
	}

	/**
	 * Encoding GetBytes uses when it is passed null; replaced by SetCurrentEncoding.
	 */
	protected Charset currCharset;

	/**
	 * Folder in which GetXmlResourceString opens resource.xml.
	 */
	protected String g_SystemPath;

	public String getGlobalSystemPath() {
		return g_SystemPath;
	}

	public void setGlobalSystemPath(String g_SystemPath) {
		this.g_SystemPath = g_SystemPath;
	}

	/**
	 * Names start empty and the encoding starts as Cp1252 until SetCurrentEncoding runs.
	 */
	public Generate() {
		this.strLfmName = "";
		this.strPrtName = "";
		this.currCharset = Charset.forName("Cp1252");
	}

	/**
	 * Parallel lists: the key at index i is "section_key" and its value sits at index i of the
	 * matching Param list. They stay null until ReadfiletoArray loads a file of that kind, and
	 * SetKeyNametoArray keeps each pair the same length by adding to both or replacing in place.
	 */
	protected ArrayList<String> arlLfmKey = null;
	protected ArrayList<String> arlLfmParam = null;
	protected ArrayList<String> arlPrtKey = null;
	protected ArrayList<String> arlPrtParam = null;

	/**
	 * Clears and drops the four profile lists when the object is finalized.
	 */
	@Override
	protected void finalize() {
		System.out.println("finalize ok");
		if (arlLfmKey != null)
			arlLfmKey.clear();
		if (arlLfmParam != null)
			arlLfmParam.clear();
		if (arlPrtKey != null)
			arlPrtKey.clear();
		if (arlPrtParam != null)
			arlPrtParam.clear();
		arlLfmKey = null;
		arlLfmParam = null;
		arlPrtKey = null;
		arlPrtParam = null;

	}

	/**
	 * Example: {1,2,3,4} with Length 1 becomes {2,3,4,0}. Length must lie in 0..szArray.length, or
	 * arraycopy throws.
	 */
	public static void BytesRemove(byte[] szArray, int Length) {
		if (Length == 0) {
			return;
		}

		// The array keeps its length: the bytes after Length move to the front and the freed
		// tail is zeroed.
		System.arraycopy(szArray, Length, szArray, 0, szArray.length - Length);

		Arrays.fill(szArray, szArray.length - Length, szArray.length, (byte) 0);
	}

	public static byte[] StrToBytes(String szSourceString, int StringLength) {
		byte[] retBytes = null;

		if (szSourceString == null || szSourceString.equals("")) {
			return retBytes;
		}

		if (StringLength <= 0) {
			return retBytes;
		}

		// Two bytes per char is the most this loop writes, so the buffer cannot overflow; the
		// result is cut to the count actually written.
		byte[] sdata = new byte[StringLength * 2];

		// 取り出したい位置と取り出す長さを指定
		char[] cWData;
		cWData = szSourceString.substring(0, StringLength).toCharArray();

		// char配列内全てループ
		int sdataCnt = 0;
		for (char ca : cWData) {
			if ((ca & 0xff00) == 0x0000) {
				sdata[sdataCnt++] = (byte) ca;
			} else {
				// ２バイトデータの変換
				sdata[sdataCnt++] = (byte) ca;
				sdata[sdataCnt++] = (byte) (ca >> 8);
			}
		}

		// バイト配列に変換
		retBytes = new byte[sdataCnt];
		System.arraycopy(sdata, 0, retBytes, 0, sdataCnt);

		return retBytes;
	}

	/**
	 * Same layout as StrToBytes for chars up to 0xFF, which stay a single raw byte whatever the
	 * charset; only chars above that are encoded, one at a time, with UseEncoding or, when that is
	 * null, GetCurrentEncoding. The result can therefore mix raw Latin-1 bytes with multibyte
	 * sequences.
	 */
	public byte[] GetBytes(String szSourceString, int StringLength,
			Charset UseEncoding) {
		byte[] retBytes = null;
		Charset enc = null;
		if (szSourceString == null || szSourceString.equals(""))
			return retBytes;
		if (StringLength <= 0)
			return retBytes;
		if (UseEncoding != null) {
			enc = UseEncoding;
		} else {
			enc = this.GetCurrentEncoding();
		}

		// 取り出したい位置と取り出す長さを指定
		char[] tempdata;
		String str = szSourceString.substring(0, StringLength).replace('\u0100', '\0');
		tempdata = str.toCharArray();
		int sdataCnt = 0;
		byte[] sdata = new byte[StringLength * 2];
		byte[] temp;
		for (int i = 0; i < tempdata.length; i++) {
			if ((tempdata[i] & 0xFF00) == 0x0000) {
				// １バイトコードのバイト格納
				sdata[sdataCnt++] = (byte) tempdata[i];
			} else {
				// ２バイトデータの変換
				String oneSent = String.valueOf(tempdata[i]);
				try {
					temp = oneSent.getBytes(enc.name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					continue;
				}
				for (int iL = 0; iL < temp.length; iL += 1) {
					sdata[sdataCnt++] = temp[iL];
				}
			}
		}
		// バイト配列に変換
		retBytes = new byte[sdataCnt];
		System.arraycopy(sdata, 0, retBytes, 0, sdataCnt);
		return retBytes;
	}

	/**
	 * 拡張子のみ抽出します。
	 * 
	 * @param str
	 *            ファイル名
	 * @return 拡張子
	 */
	public static String getExtension(String str) {
		// The extension keeps its dot, e.g. "logo.BMP" gives ".BMP", and a name without a dot
		// gives an empty string. The last dot anywhere in the string counts, including one in a
		// directory name.
		int idx = str.lastIndexOf('.');
		if (idx < 0) {
			return "";
		}
		return str.substring(idx, str.length());
	}

	public static boolean FileExists(String filename) {
		File objFile = new File(filename);

		if (objFile.exists()) {
			return true;
		}
		return false;
	}

	public static String getFileName(String path) {
		File file = new File(path);
		return file.getName();
	}

	public static String getDirectoryName(String path) {
		File file = new File(path);
		// Null when the path has no parent part, as File.getParent returns.
		return file.getParent();
	}

	public static String PathCombine(String path1, String path2) {
		File file = new File(path1, path2);
		return file.getPath();
	}

	/**
	 * Succeeds only for a name ending in .bmp, in any case. An existing szFilePath is kept as it
	 * is; otherwise the bare file name is looked for in the folder that contains szSerachPath,
	 * then in its bmp subfolder, and the first hit is written back into szFilePath. E.g. search
	 * path /sys/a.lfm and file /img/logo.bmp try /sys/logo.bmp, then /sys/bmp/logo.bmp. An empty
	 * search path, no hit or any exception gives false.
	 */
	public static boolean CheckBitmapFilePath(String szSerachPath,
			StringRef szFilePath) {

		try {
			if ((szSerachPath == null) || (szSerachPath.equals(""))) {
				return false;
			}

			String strExist;
			strExist = getExtension(szFilePath.getStringValue());
			if (strExist.compareToIgnoreCase(".bmp") != 0) {
				return false;
			}

			// szFilePathに指定されたファイルが存在するか？
			if (FileExists(szFilePath.getStringValue())) {
				return true;
			} else {
				if ((szSerachPath != null) && (szSerachPath.trim().length() > 0)) {
					// 検索パスのフォルダからファイルを探す
					String szTempFolder;
					String szFileName = getFileName(szFilePath
							.getStringValue());

					szTempFolder = getDirectoryName(szSerachPath);
					String szTempPath = PathCombine(szTempFolder, szFileName);

					if (FileExists(szTempPath)) {
						szFilePath.setStringValue(szTempPath);
						return true;
					} else {
						szTempPath = PathCombine(szTempFolder, "bmp");
						szTempPath = PathCombine(szTempPath, szFileName);
						if (FileExists(szTempPath)) {
							szFilePath.setStringValue(szTempPath);
							return true;
						} else {
							return false;
						}
					}
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Maps a code to currCharset: 0 picks MS932, 1 UTF-8, 2 windows-1252, 3..9 and 16
	 * windows-1250, 10 windows-1251, 11 windows-1253, 12 windows-1254, 13 windows-1257, 14
	 * ISO-8859-15 and 15 windows-1256. For codes 1..16 a charset the platform lacks is logged and
	 * replaced by the platform default, as is any code outside 0..16. The result is true in every
	 * case.
	 */
	public boolean SetCurrentEncoding(final int iCode) {

		switch (iCode) {
		case 0: {
			// Charset.forName throws for an unknown name, so MS932 falls back to windows-1250, or
			// to the default when that is missing too.
			try {
				currCharset = Charset.forName("MS932");
			} catch (Exception e) {
				e.printStackTrace();
				if (Charset.isSupported("windows-1250"))
					currCharset = Charset.forName("windows-1250");
				else
					currCharset = Charset.defaultCharset();
			}
			break;
		}

		case 1: {
			if (Charset.isSupported("UTF-8"))
				currCharset = Charset.forName("UTF-8");
			else {
				OutLog("not support UTF-8");
				currCharset = Charset.defaultCharset();
			}
			break;
		}

		case 2: {
			if (Charset.isSupported("windows-1252"))
				currCharset = Charset.forName("windows-1252");
			else {
				OutLog("not support windows-1252");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 16: {
			if (Charset.isSupported("windows-1250"))
				currCharset = Charset.forName("windows-1250");
			else {
				OutLog("not support windows-1250");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 9: {
			if (Charset.isSupported("windows-1250"))
				currCharset = Charset.forName("windows-1250");
			else {
				OutLog("not support windows-1250");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 10: {
			if (Charset.isSupported("windows-1251"))
				currCharset = Charset.forName("windows-1251");
			else {
				OutLog("not support windows-1251");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 11: {
			if (Charset.isSupported("windows-1253"))
				currCharset = Charset.forName("windows-1253");
			else {
				OutLog("not support windows-1253");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 12: {
			if (Charset.isSupported("windows-1254"))
				currCharset = Charset.forName("windows-1254");
			else {
				OutLog("not support windows-1254");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 13: {
			if (Charset.isSupported("windows-1257"))
				currCharset = Charset.forName("windows-1257");
			else {
				OutLog("not support windows-1257");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 14: {
			if (Charset.isSupported("ISO-8859-15"))
				currCharset = Charset.forName("ISO-8859-15");
			else {
				OutLog("not support ISO-8859-15");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		case 15: {
			if (Charset.isSupported("windows-1256"))
				currCharset = Charset.forName("windows-1256");
			else {
				OutLog("not support windows-1256");
				currCharset = Charset.defaultCharset();
			}
			break;
		}
		default: {
			OutLog("use default encoding");
			currCharset = Charset.defaultCharset();
			break;
		}

		}/* switch */
		return true;
	}

	public Charset GetCurrentEncoding() {
		Charset cs = null;
		try {
			cs = this.currCharset;
		} catch (Exception e) {
			try {
				cs = Charset.forName("UTF-8");
			} catch (Exception e2) {
				cs = Charset.defaultCharset();
			}
		}
		return cs;
	}

	/**
	 * MS932を返します。使用できない場合は既定の文字セットを返します。
	 * 
	 * @return 文字セット
	 */
	public static Charset GetDefaultEncoding() {
		Charset cs = null;

		// The profile methods read and write disk files in this charset, independent of
		// currCharset.
		try {
			cs = Charset.forName("MS932");
		} catch (IllegalCharsetNameException e) {
			e.printStackTrace();
			cs = Charset.defaultCharset();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();

			cs = Charset.defaultCharset();
		}
		return cs;
	}

	/**
	 * Checks and completes barcode data in place. The bar-type and check-digit letters become
	 * indexes, then CheckCDType, CheckValidData and BarDataRevise run in that order, and the first
	 * failure returns false. The first two only read lpData, so it changes only once the revise
	 * step runs. E.g. "B" and "1" select BAR_JAN13 with CD_MODULUS10, and if the resource limits
	 * allow 12 digits plus one check digit, "490123456789" becomes "4901234567894".
	 */
	public boolean GenerateBarcode(String BarType, String CDType,
			StringBuilder lpData) {
		int nBarType = 0;
		int nCDType = 0;
		String szBuff = "";

		szBuff = BarType;
		byte chr;
		try {
			chr = (byte) szBuff.charAt(0);
			// The char is narrowed to a byte before subtracting, so 'A' gives 0 and 'V' gives 21;
			// the range check below rejects anything else.
			nBarType = chr - 0x41;
		} catch (NumberFormatException e) {
			return false;
		}
		if ((nBarType < 0) || (nBarType > BAR_INDUSTRIAL_2_OF_5)) {
			return false;
		}
		szBuff = CDType;
		try {
			chr = (byte) (szBuff.charAt(0));
			// Digits map through '0' and letters through 'A' plus 10, e.g. 'B' gives 11
			// (CD_MODULUS10_PSEUDO103).
			if (chr >= 0x41)// ('A');
			{
				nCDType = chr - 0x41 + 10;
			} else {
				nCDType = chr - 0x30/* ('0') */;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		if (!CheckCDType(nBarType, nCDType)) {
			return false;
		}
		if (!CheckValidData(nBarType, nCDType, lpData)) {
			return false;
		}
		if (!BarDataRevise(nBarType, nCDType, lpData)) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts the scheme only if it lies in 1..13 and appears among the fields of BARCODE_PARAMnn
	 * (nn is the two-digit bar index, e.g. BARCODE_PARAM05) from field 3 on; fields 0..2 hold the
	 * limits that CheckValidData reads. Non-numeric fields are skipped, and the first empty field,
	 * or the end of the list, ends the search with false. A missing resource also gives false.
	 */
	private boolean CheckCDType(int nBarType, int nCDType) {
		String szParam;
		String szBuff;
		String pa;
		int iCnt = 3;
		if ((nCDType <= CD_NONE) || (nCDType > CD_DBP_MODULUS10)) {
			return false;
		}
		pa = "BARCODE_PARAM" + String.format("%1$02d", nBarType);
		try {
			szParam = GetXmlResourceString(pa);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		iCnt = 3;
		while (true) {
			szBuff = GetOneFieldFromString(szParam, iCnt++);
			if (szBuff.length() == 0) {
				return false;
			}
			try {
				int nCheck = Integer.parseInt(szBuff);
				if (nCheck == nCDType) {
					break;
				}
			} catch (Exception e) {
				// 数値でないフィールドは読み飛ばす
			}
		}
		return true;
	}

	/**
	 * Reads minimum length, maximum length and character class from fields 0..2 of
	 * BARCODE_PARAMnn, and the number of check characters from CD_LENGTHnn; any number that fails
	 * to parse counts as 0. The data length plus that number must lie within the limits, then
	 * every character must belong to the class.
	 */
	private boolean CheckValidData(int nBarType, int nCDType,
			StringBuilder lpData) {
		String pa;
		int nBarMin;
		int nBarMax;
		int nCharType;
		int nCDLength;
		String szBuff;

		pa = "BARCODE_PARAM" + String.format("%1$02d", nBarType);
		try {
			szBuff = GetXmlResourceString(pa);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			nBarMin = Integer.parseInt(GetOneFieldFromString(szBuff, 0));
		} catch (NumberFormatException e) {
			nBarMin = 0;
		}
		try {
			nBarMax = Integer.parseInt(GetOneFieldFromString(szBuff, 1));
		} catch (NumberFormatException e) {
			nBarMax = 0;
		}
		try {
			nCharType = Integer.parseInt(GetOneFieldFromString(szBuff, 2));
		} catch (NumberFormatException e) {
			nCharType = 0;
		}
		pa = "CD_LENGTH" + String.format("%1$02d", nCDType);

		try {
			szBuff = GetXmlResourceString(pa);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			nCDLength = Integer.parseInt(szBuff);
		} catch (NumberFormatException e) {
			nCDLength = 0;
		}
		int nLen = lpData.length();
		// E.g. if BARCODE_PARAM gives min 13 and max 13 and CD_LENGTH gives 1, only 12 data
		// characters pass.
		if (((nLen + nCDLength) < nBarMin) || ((nLen + nCDLength) > nBarMax)) {
			return false;
		}
		for (int nCnt = 0; nCnt < nLen; nCnt++) {
			switch (nCharType) {
			case NUMELIC:
				if ((lpData.charAt(nCnt) < '0') || (lpData.charAt(nCnt) > '9')) {
					return false;
				}
				break;

			case NUMELICALPHE:
				// Accepts '-' through '9' (which takes in '.' and '/'), A-D, a-e, n, t and the
				// symbols space, $, *, + and :.
				if (!((lpData.charAt(nCnt) >= '-') && (lpData.charAt(nCnt) <= '9'))
						&& !((lpData.charAt(nCnt) >= 'A') && (lpData
								.charAt(nCnt) <= 'D'))
						&& !((lpData.charAt(nCnt) >= 'a') && (lpData
								.charAt(nCnt) <= 'e'))
						&& (lpData.charAt(nCnt) != ' ')
						&& (lpData.charAt(nCnt) != '$')
						&& (lpData.charAt(nCnt) != '*')
						&& (lpData.charAt(nCnt) != '+')
						&& (lpData.charAt(nCnt) != ':')
						&& (lpData.charAt(nCnt) != 'n')
						&& (lpData.charAt(nCnt) != 't')) {
					return false;
				}
				break;

			case ASCII_UPPER:
				// Accepts A-Z, '-' through '9', space, $, %, * and +.
				if (!(lpData.charAt(nCnt) >= 'A')
						|| !(lpData.charAt(nCnt) <= 'Z')) {
					if (!(lpData.charAt(nCnt) >= '-')
							|| !(lpData.charAt(nCnt) <= '9')) {
						if ((lpData.charAt(nCnt) != ' ')
								&& (lpData.charAt(nCnt) != '$')
								&& (lpData.charAt(nCnt) != '%')
								&& (lpData.charAt(nCnt) != '*')
								&& (lpData.charAt(nCnt) != '+')) {
							return false;
						}
					}
				}
				break;
			case ASCII:
				// Accepts the range space (0x20) through 0x7F inclusive.
				if (!(lpData.charAt(nCnt) >= ' ')
						|| !(lpData.charAt(nCnt) <= (char) 127)) {
					return false;
				}
				break;

			default:
				return true;

			}/* switch */
		}
		return true;
	}

	/**
	 * Picks the revise routine for the bar type; types without a case here, such as the Code 128
	 * and Code 93 indexes, return false.
	 */
	private boolean BarDataRevise(int nBarType, int nCDType,
			StringBuilder lpData) {

		switch (nBarType) {
		case BAR_JAN8:
		case BAR_JAN13:
		case BAR_EAN13_2DIGITS:
		case BAR_EAN13_5DIGITS:
		case BAR_EAN8_2DIGITS:
		case BAR_EAN8_5DIGITS:
		case BAR_UPC_A:
		case BAR_UPC_A_2DIGITS:
		case BAR_UPC_A_5DIGITS:
			return ReviseJAN(nBarType, nCDType, lpData);

		case BAR_UPC_E:
		case BAR_UPC_E_2DIGITS:
		case BAR_UPC_E_5DIGITS:
			return ReviseUPC_E(nBarType, nCDType, lpData);

		case BAR_EAN128:
			return ReviseEAN128(nBarType, nCDType, lpData);

		case BAR_MSI:
			return ReviseMSI(nBarType, nCDType, lpData);

		case BAR_INTERLEAVED_2_OF_5:
			return ReviseITF(nBarType, nCDType, lpData);

		case BAR_CODE39:
		case BAR_CODE39_FULL_ASCII:
			return ReviseCode39(nBarType, nCDType, lpData);

		case BAR_NW_7:
			return ReviseNW_7(nBarType, nCDType, lpData);

		case BAR_INDUSTRIAL_2_OF_5:
			return ReviseIndustrial2of5(nBarType, nCDType, lpData);

		default:
			return false;
		}
	}

	/**
	 * Counts the chars of the trimmed text up to the first '\0'. trim strips every char up to
	 * space from both ends, '\0' padding included, so "123" followed by padding gives 3 and "12\0
	 * 3" gives 2. The count starts at the first char above space, so it is an index into the
	 * original only when the data has no leading blanks or '\0'.
	 */
	private static int StrLen(StringBuilder strInput) {
		String strPreTrim = strInput.toString();
		String strTrimed = strPreTrim.trim();
		int length = 0;

		for (; length < strTrimed.length(); length++) {
			if ('\0' == strTrimed.charAt(length)) {
				break;
			}
		}
		return length;
	}

	/**
	 * Pads lpData to BARDATA_LENGTH, works on a copy, and writes the copy back without its '\0'
	 * padding. Price schemes open a slot for their digit, 2- and 5-digit add-ons are shifted to
	 * open the slot for the main check digit, and CalculateModulus10 fills it. E.g. UPC-A
	 * "03600029145" is worked on as "003600029145", gets check digit 2 at index 12, and comes back
	 * as "036000291452".
	 */
	private static boolean ReviseJAN(int nBarType, int nCDType, StringBuilder lpData) {
		lpData.setLength(BARDATA_LENGTH);
		StringBuilder szWork = new StringBuilder(lpData.toString());
		int iCnt, iPos;

		if ((nBarType == BAR_UPC_A) || (nBarType == BAR_UPC_A_2DIGITS)
				|| (nBarType == BAR_UPC_A_5DIGITS)) {
			// The added zero contributes nothing to the weighted sum and puts the check digit at
			// index 12, as for JAN13; it is removed again before returning.
			szWork.insert(0, "0");
		}
		// Every scheme other than CD_MODULUS10 takes this branch: PRICE4 shifts the characters
		// from index 7 up one place, every other scheme from index 6, and CalculatePriceCD writes
		// into the freed index (7 or 6) a digit computed from the shifted digits at 8..11 or
		// 7..11.
		if (nCDType != CD_MODULUS10) {
			if (nCDType == CD_MODULUS10_PRICE4) {
				iPos = StrLen(szWork) - 1;
				while (iPos >= 7) {
					szWork.setCharAt(iPos + 1, szWork.charAt(iPos));
					iPos--;
				}
			} else {
				iPos = StrLen(szWork) - 1;
				while (iPos >= 6) {
					szWork.setCharAt(iPos + 1, szWork.charAt(iPos));
					iPos--;
				}
			}
			CalculatePriceCD(szWork, iPos + 2, 11, iPos + 1, nCDType);
		}
		if (Is2Digits(nBarType)) {
			iCnt = 2;
		} else if (Is5Digits(nBarType)) {
			iCnt = 5;
		} else {
			iCnt = 0;
		}
		// Moves the last iCnt characters (the add-on) one place right, so their old first position
		// is free for the main check digit. E.g. EAN13 with a 2-digit add-on: 12 digits plus 2
		// occupy 0..13, the add-on moves to 13..14 and index 12 gets the check digit.
		iPos = StrLen(szWork) - 1;
		while (iCnt > 0) {
			szWork.setCharAt(iPos + 1, szWork.charAt(iPos));
			iCnt--;
			iPos--;
		}
		// EAN8 types use digits 0..6 with the check at 7; all others use 0..11 with the check at
		// 12.
		switch (nBarType) {
		case BAR_JAN8:
		case BAR_EAN8_2DIGITS:
		case BAR_EAN8_5DIGITS:
			CalculateModulus10(szWork, 0, 6, 7);
			break;
		default:
			CalculateModulus10(szWork, 0, 11, 12);
			break;
		}
		if ((nBarType == BAR_UPC_A) || (nBarType == BAR_UPC_A_2DIGITS)
				|| (nBarType == BAR_UPC_A_5DIGITS)) {
			lpData.setLength(0);
			lpData.append(szWork.toString());
			try {
				lpData.deleteCharAt(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			lpData.setLength(0);
			lpData.append(szWork.toString());
		}
		// trim removes the trailing '\0' padding, since it strips every char up to space.
		lpData.setLength(lpData.toString().trim().length());
		return true;
	}

	/**
	 * Expands the six UPC-E digits into a 12-digit UPC-A form in szWork only to compute the check
	 * digit, then returns the UPC-E data with that digit placed after the sixth digit and before
	 * any add-on, keeping the '0' inserted at the start. E.g. "123456" expands to "001234500006",
	 * whose check digit is 5, giving "01234565".
	 */
	private static boolean ReviseUPC_E(int nBarType, int nCDType, StringBuilder lpData) {
		lpData.setLength(BARDATA_LENGTH);
		// Indices 0..11 start as '0', so every position the expansion does not set stays zero.
		StringBuilder szWork = new StringBuilder("000000000000");
		szWork.setLength(BARDATA_LENGTH);
		// After this '0' the six data digits sit at 1..6, which the indexes below rely on.
		lpData.insert(0, "0");
		szWork.setCharAt(2, lpData.charAt(1));
		szWork.setCharAt(3, lpData.charAt(2));
		// The last data digit decides the spread: 0..2 put it at index 4 and lpData[3..5] at
		// 9..11; 3 puts lpData[3] at 4 and lpData[4..5] at 10..11; 4 puts lpData[3..4] at 4..5 and
		// lpData[5] at 11; 5..9 put lpData[3..5] at 4..6 and the last digit at 11.
		switch (lpData.charAt(6)) {
		case '0':
		case '1':
		case '2':
			int x;
			szWork.setCharAt(4, lpData.charAt(6));
			for (x = 0; x < 3; x++) {
				szWork.setCharAt(9 + x, lpData.charAt(3 + x));
			}
			break;

		case '3':
			int y;
			szWork.setCharAt(4, lpData.charAt(3));
			for (y = 0; y < 2; y++) {
				szWork.setCharAt(10 + y, lpData.charAt(4 + y));
			}
			break;

		case '4':
			int z;
			szWork.setCharAt(11, lpData.charAt(5));
			for (z = 0; z < 2; z++) {
				szWork.setCharAt(4 + z, lpData.charAt(3 + z));
			}
			break;
		default:
			int a;
			for (a = 0; a < 3; a++) {
				szWork.setCharAt(4 + a, lpData.charAt(3 + a));
			}
			szWork.setCharAt(11, lpData.charAt(6));
			break;
		}
		CalculateModulus10(szWork, 0, 11, 12);

		char iWk = szWork.charAt(12);
		szWork.setLength(0);
		szWork.append(lpData.toString());
		try {
			szWork.deleteCharAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Add-on types move the characters from index 6 on up one place, freeing index 6 for the
		// check digit; plain UPC-E ends the data after index 6.
		if (nBarType != BAR_UPC_E) {
			int iCnt = StrLen(szWork) - 1;
			szWork.setCharAt(iCnt + 2, '\0');// NULLクリア
			while (iCnt > 5) {
				szWork.setCharAt(iCnt + 1, szWork.charAt(iCnt));
				iCnt--;
			}
		} else {
			szWork.setCharAt(7, '\0');
		}
		szWork.setCharAt(6, iWk);
		// setLength(1) keeps only the inserted '0' before the revised digits are appended.
		lpData.setLength(1);
		lpData.append(szWork.toString());
		lpData.setLength(StrLen(lpData));
		return true;
	}

	/**
	 * Treats indices 0..18 as the digits to check, writes the digit at 19 and cuts everything from
	 * 20 on, so the result has at most 20 characters. If any of 0..18 is not a digit,
	 * CalculateModulus10 writes nothing.
	 */
	private static boolean ReviseEAN128(int nBarType, int nCDType,
			StringBuilder lpData) {
		lpData.setLength(BARDATA_LENGTH);
		CalculateModulus10(lpData, 0, 18, 19);
		lpData.setCharAt(20, '\0');// NULLクリア
		lpData.setLength(StrLen(lpData));
		return true;
	}

	/**
	 * With CD_MODULUS10 a check digit is appended after the data. Then a start and stop character
	 * is added where missing: a first or last character outside A-D, a-e, t, n and * gets an 'a'
	 * beside it. E.g. "12345" with modulus 10 becomes "123457" and then "a123457a".
	 */
	public static boolean ReviseNW_7(int nBarType, int nCDType, StringBuilder lpData) {
		lpData.setLength(BARDATA_LENGTH);
		int iLen;
		if (nCDType == CD_MODULUS10) {
			iLen = StrLen(lpData);
			CalculateModulus10(lpData, 0, iLen - 1, iLen);
		}
		lpData.setLength(StrLen(lpData));
		if (!((lpData.charAt(0) >= 'A') && (lpData.charAt(0) <= 'D'))
				&& !((lpData.charAt(0) >= 'a') && (lpData.charAt(0) <= 'e'))
				&& (lpData.charAt(0) != 't') && (lpData.charAt(0) != 'n')
				&& (lpData.charAt(0) != '*')) {
			lpData.insert(0, "a");
		}
		iLen = lpData.length() - 1;
		if (!((lpData.charAt(iLen) >= 'A') && (lpData.charAt(iLen) <= 'D'))
				&& !((lpData.charAt(iLen) >= 'a') && (lpData.charAt(iLen) <= 'e'))
				&& (lpData.charAt(iLen) != 't') && (lpData.charAt(iLen) != 'n')
				&& (lpData.charAt(iLen) != '*')) {
			lpData.append('a');
		}
		return true;
	}

	/**
	 * Reads the scheme's check length from CD_LENGTHnn, puts a '0' in front when data plus check
	 * length would be odd, then appends a modulus 10 or DBP modulus 10 digit. E.g. "12345" with
	 * CD_MODULUS10 and a check length of 1 totals 6, gets no pad and becomes "123457"; with a
	 * check length of 0 it would become "012345".
	 */
	private boolean ReviseITF(int nBarType, int nCDType, StringBuilder lpData) {
		String szBuff, pa;
		int iLen, nCDLength;
		pa = "CD_LENGTH" + String.format("%1$02d", nCDType);
		try {
			szBuff = GetXmlResourceString(pa);
		} catch (Exception e) {
			return false;
		}
		try {
			nCDLength = Integer.parseInt(szBuff);
		} catch (NumberFormatException e) {
			nCDLength = 0;
		}
		iLen = lpData.length();
		if (((iLen + nCDLength) % 2) != 0) {
			lpData.insert(0, "0");
		}
		iLen = lpData.length();
		lpData.setLength(BARDATA_LENGTH);
		switch (nCDType) {
		case CD_NONE:
			break;
		case CD_MODULUS10:
			CalculateModulus10(lpData, 0, iLen - 1, iLen);
			break;
		case CD_DBP_MODULUS10:
			CalculateDBPModulus10(lpData, 0, iLen - 1, iLen);
			break;
		}
		lpData.setLength(StrLen(lpData));
		return true;
	}

	/**
	 * Wraps the data in '*', computes a modulus 43 character when a scheme is set, and returns the
	 * data with both '*' removed. With a scheme, a '0' before the closing '*' is the slot for the
	 * check character. E.g. "CODE39" becomes "*CODE390*"; C, O, D, E, 3 and 9 weigh
	 * 12+24+13+14+3+9 = 75, and 75 % 43 = 32 picks 'W', so the result is "CODE39W".
	 */
	private static boolean ReviseCode39(int nBarType, int nCDType, StringBuilder lpData) {
		if (lpData.length() < 1) {
			return false;
		}
		if (lpData.charAt(0) != '*') {
			lpData.insert(0, "*");
		}
		if (nCDType != 0) {
			if (lpData.charAt(lpData.length() - 1) == '*') {
				try {
					lpData.deleteCharAt(lpData.length() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lpData.append("0*");
		} else {
			if (lpData.charAt(lpData.length() - 1) != '*') {
				lpData.append("*");
			}
		}
		StringBuilder szWork = new StringBuilder();
		szWork.setLength(BARDATA_LENGTH);

		int iCnt, iSet;
		iSet = 0;
		// For the full-ASCII type the check is computed over the escaped form in szWork, where
		// each char other than space, '-', '.', digits and A-Z becomes a two-char pair, while the
		// returned data keeps the unescaped chars. The first and last '*' are copied as they are.
		if (nBarType == BAR_CODE39_FULL_ASCII) {
			iCnt = 0;
			while (lpData.length() > iCnt) {
				if ((iCnt == 0 && lpData.charAt(0) == '*')
						|| (lpData.length() == iCnt + 1 && lpData.charAt(iCnt) == '*')) {
					szWork.setCharAt(iSet++, lpData.charAt(iCnt));
				} else if ((lpData.charAt(iCnt) == ' ')
						|| (lpData.charAt(iCnt) == '-')
						|| (lpData.charAt(iCnt) == '.')
						|| ((lpData.charAt(iCnt) >= '0') && (lpData
								.charAt(iCnt) <= '9'))
						|| ((lpData.charAt(iCnt) >= 'A') && (lpData
								.charAt(iCnt) <= 'Z'))) {
					szWork.setCharAt(iSet++, lpData.charAt(iCnt));
				} else if (lpData.charAt(iCnt) <= ':') {
					szWork.setCharAt(iSet++, '/');
					szWork.setCharAt(iSet++,
							(char) ('A' + (lpData.charAt(iCnt) - (char) 0x21)));
				} else if ((lpData.charAt(iCnt) >= 'a')
						&& (lpData.charAt(iCnt) <= 'z')) {
					// Lowercase letters become '+' and the uppercase letter, e.g. 'a' gives "+A".
					szWork.setCharAt(iSet++, '+');
					szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) - 32));
				} else {
					szWork.setCharAt(iSet++, '%');
					// Example: ';' becomes "%F", '[' becomes "%K", '{' becomes "%P", '@' becomes
					// "%V" and '`' becomes "%W".
					if ((lpData.charAt(iCnt) >= ';')
							&& (lpData.charAt(iCnt) <= '?')) {
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) + 11));
					} else if ((lpData.charAt(iCnt) >= '[')
							&& (lpData.charAt(iCnt) <= '_')) {
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) - 16));
					} else if (lpData.charAt(iCnt) == '@') {
						szWork.setCharAt(iSet++, 'V');
					} else if (lpData.charAt(iCnt) == '`') {
						szWork.setCharAt(iSet++, 'W');
					} else {
						szWork.setCharAt(iSet++, (char) (lpData.charAt(iCnt) - 43));
					}
				}
				iCnt++;
			}
		} else {
			szWork.setLength(0);
			szWork.append(lpData.toString());
		}
		// Sums indices 1 to StrLen-3, skipping the leading '*', the '0' slot and the closing '*',
		// and writes into the slot; that char is then copied into the same place in lpData.
		if (nCDType != 0) {
			if (!CalculateModulus43(szWork, 1, StrLen(szWork) - 3,
					StrLen(szWork) - 2)) {
				return false;
			}
			lpData.setCharAt(lpData.length() - 2,
					szWork.charAt(StrLen(szWork) - 2));
		}
		szWork.setLength(0);
		szWork.append(lpData.toString());
		try {
			szWork.deleteCharAt(szWork.length() - 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		lpData.setLength(0);
		lpData.append(szWork);
		try {
			lpData.deleteCharAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lpData.setLength(StrLen(lpData));
		return true;
	}

	/**
	 * Appends up to two digits after the data length iCnt taken before padding. The two mod-11
	 * schemes add an IBM modulus 11 digit and fail when it would be 10; any other scheme but
	 * CD_NONE adds an IBM modulus 10 digit. The _10_10 and _11_10 schemes then add a second
	 * modulus 10 digit over the data plus the first digit. E.g. "1234" with CD_IBM_MODULUS10
	 * becomes "12344", and with CD_IBM_MODULUS10_10 "123448".
	 */
	private static boolean ReviseMSI(int nBarType, int nCDType, StringBuilder lpData) {
		int iCnt;
		iCnt = lpData.length();
		lpData.setLength(BARDATA_LENGTH);
		if ((nCDType == CD_IBM_MODULUS11) || (nCDType == CD_IBM_MODULUS11_10)) {
			if (CalculateIBMModulus11(lpData, 0, iCnt - 1, iCnt) == false) {
				return false;
			}
			iCnt++;
		} else if (nCDType != CD_NONE) {
			CalculateIBMModulus10(lpData, 0, iCnt - 1, iCnt);
			iCnt++;
		}
		if ((nCDType == CD_IBM_MODULUS10_10) || (nCDType == CD_IBM_MODULUS11_10)) {
			CalculateIBMModulus10(lpData, 0, iCnt - 1, iCnt);
			iCnt++;
		}
		lpData.setLength(iCnt);
		return true;
	}

	/**
	 * Only CD_MODULUS_CHECK adds a digit; every other scheme returns the data unchanged. E.g.
	 * "1234" sums to 10 and gets '0', giving "12340".
	 */
	private static boolean ReviseIndustrial2of5(int nBarType, int nCDType,
			StringBuilder lpData) {
		int iCnt;
		iCnt = lpData.length();
		lpData.setLength(BARDATA_LENGTH);
		if (nCDType == CD_MODULUS_CHECK) {
			CalculateModulusCheck(lpData, 0, iCnt - 1, iCnt);
			iCnt++;
		}
		lpData.setLength(iCnt);
		return true;
	}

	private static boolean Is2Digits(int nBarType) {
		boolean ret;
		switch (nBarType) {
		case BAR_EAN13_2DIGITS:
		case BAR_UPC_E_2DIGITS:
		case BAR_EAN8_2DIGITS:
		case BAR_UPC_A_2DIGITS:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	private static boolean Is5Digits(int nBarType) {
		boolean ret;
		switch (nBarType) {
		case BAR_EAN13_5DIGITS:
		case BAR_UPC_E_5DIGITS:
		case BAR_EAN8_5DIGITS:
		case BAR_UPC_A_5DIGITS:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Weights the digit at EndPos and every second one to its left by 3 and the others by 1, and
	 * writes (10 - sum % 10) % 10 as a char at CDPos. E.g. 490123456789 at 0..11: 3 x
	 * (9+7+5+3+1+9) + (8+6+4+2+0+4) = 126, giving '4'. Returns false without writing when the
	 * trimmed data is empty or any char in StartPos..EndPos is not a digit.
	 */
	private static boolean CalculateModulus10(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt, ans1, ans2;
		if (StrLen(lpData) == 0) {
			return false;
		}
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++) {
			if ((lpData.charAt(iCnt) < '0') || (lpData.charAt(iCnt) > '9')) {
				return false;
			}
		}
		ans1 = 0;
		for (iCnt = EndPos; iCnt >= StartPos; iCnt = iCnt - 2) {
			ans1 += lpData.charAt(iCnt) - '0';
		}
		ans1 *= 3;
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt = iCnt - 2) {
			ans1 += lpData.charAt(iCnt) - '0';
		}
		ans2 = (10 - ((ans1) % 10)) % 10;
		lpData.setCharAt(CDPos, (char) (ans2 + '0'));
		return true;
	}

	/**
	 * Each char's value is its position in aChar (0..42); the sum modulo 43 picks the check char
	 * from the same string. A char not in aChar returns false without writing.
	 */
	private static boolean CalculateModulus43(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt, iLoop, ans1;

		String aChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

		if (lpData.length() == 0) {
			return false;
		}
		ans1 = 0;
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++) {
			iLoop = 0;
			while ((iLoop < aChar.length())
					&& (lpData.charAt(iCnt) != aChar.charAt(iLoop))) {
				iLoop++;
			}
			if (iLoop == aChar.length()) {
				return false;
			}
			ans1 += iLoop;
		}
		lpData.setCharAt(CDPos, aChar.charAt(ans1 % 43));
		return true;
	}

	/**
	 * Sums the digit values in StartPos..EndPos, as ReviseIndustrial2of5 calls it with StartPos 0,
	 * and writes (10 - sum % 10) % 10 at CDPos; the chars are not checked to be digits.
	 */
	private static boolean CalculateModulusCheck(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt, ans;
		if (lpData.length() == 0) {
			return false;
		}
		ans = StartPos;
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++) {
			ans += lpData.charAt(iCnt) - '0';
		}
		iCnt = (10 - (ans % 10)) % 10;
		lpData.setCharAt(CDPos, (char) (iCnt + '0'));
		return true;
	}

	/**
	 * Weights the digit at EndPos and every second one leftwards by 4, the rest by 9, and writes
	 * (10 - sum % 10) % 10 at CDPos. E.g. "123": 4 x (3+1) + 9 x 2 = 34, giving '6'.
	 */
	private static boolean CalculateDBPModulus10(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt;
		int iAns1, iAns2;
		if (lpData.length() == 0) {
			return false;
		}
		iAns1 = 0;
		for (iCnt = EndPos; iCnt >= StartPos; iCnt = iCnt - 2) {
			iAns1 += lpData.charAt(iCnt) - 48;
		}
		iAns2 = 0;
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt = iCnt - 2) {
			iAns2 += lpData.charAt(iCnt) - 48;
		}
		iAns1 = (iAns1 * 4) + (iAns2 * 9);
		lpData.setCharAt(CDPos, (char) ((10 - (iAns1 % 10)) % 10 + 48));
		return false;
	}

	/**
	 * Reads the digits at EndPos, EndPos-2, ... as one decimal number with EndPos as the units,
	 * doubles it and adds up the product's digits, then adds the remaining digits and writes (10 -
	 * sum % 10) % 10. E.g. "1234": 24 doubles to 48, and 4+8+3+1 = 16 gives '4'.
	 */
	private static boolean CalculateIBMModulus10(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt;
		int ans;
		int iSet;
		if (lpData.length() == 0) {
			return false;
		}
		ans = 0;
		int Bai = 1;
		for (iCnt = EndPos; iCnt >= StartPos; iCnt = iCnt - 2) {
			int unData;
			try {
				unData = lpData.charAt(iCnt) - '0';
			} catch (Exception e) {
				unData = 0;
			}
			ans += unData * Bai;
			Bai *= 10;
		}
		ans *= 2;
		iSet = 0;
		while (ans > 0) {
			int amari = ans % 10;
			iSet += amari;
			ans /= 10;
		}
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt = iCnt - 2) {
			iSet += lpData.charAt(iCnt) - '0';
		}
		iCnt = (10 - (iSet % 10)) % 10;
		lpData.setCharAt(CDPos, (char) (iCnt + '0'));
		return true;
	}

	/**
	 * Weights the digits from EndPos leftwards by 2, 3, ..., 7 and then 2 again, and writes (11 -
	 * sum % 11) % 11. E.g. "1234": 4x2 + 3x3 + 2x4 + 1x5 = 30, 30 % 11 = 8, giving '3'. A result
	 * of 10 has no digit, so it returns false without writing.
	 */
	private static boolean CalculateIBMModulus11(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos) {
		int iCnt;
		int ans, omomi;
		if (lpData.length() == 0) {
			return false;
		}
		ans = 0;
		omomi = 2;
		for (iCnt = EndPos; iCnt >= StartPos; iCnt--) {
			ans += ((lpData.charAt(iCnt) - '0') * omomi);
			omomi++;
			if (omomi > 7) {
				omomi = 2;
			}
		}
		iCnt = (11 - (ans % 11)) % 11;
		if (iCnt == 10) {
			return false;
		}
		lpData.setCharAt(CDPos, (char) (iCnt + '0'));
		return true;
	}

	/**
	 * CDType must be CD_MODULUS10_PRICE4 or CD_MODULUS10_PRICE5, because CDType - 2 selects the
	 * iWeight row. Every character from StartPos to EndPos must be '0'..'9', since it is used as the
	 * iVal column.
	 */
	private static boolean CalculatePriceCD(StringBuilder lpData,
			int StartPos, int EndPos, int CDPos, int CDType) {
		int iCnt;
		int iPos;
		int iAns;
		final int[][] iWeight = { { 0, 0, 1, 2, 0 }, { 3, 0, 2, 3, 0 } };
		final int[][] iVal = {
				{ 0x00, 0x02, 0x04, 0x06, 0x08, 0x09, 0x01, 0x03, 0x05, 0x07 },
				{ 0x00, 0x03, 0x06, 0x09, 0x02, 0x05, 0x08, 0x01, 0x04, 0x07 },
				{ 0x00, 0x05, 0x09, 0x04, 0x08, 0x03, 0x07, 0x02, 0x06, 0x01 },
				{ 0x00, 0x05, 0x01, 0x06, 0x02, 0x07, 0x03, 0x08, 0x04, 0x09 },
		};
		if (StrLen(lpData) == 0) {
			return false;
		}
		iAns = 0;
		iCnt = 0;
		iPos = StartPos;
		while (iPos <= EndPos) {
			// iCnt counts digits from StartPos and picks the weight column: four digits for PRICE4
			// (8..11 from ReviseJAN), five for PRICE5 (7..11).
			iAns += iVal[iWeight[CDType - 2][iCnt]][lpData.charAt(iPos) - 48];
			iPos++;
			iCnt++;
		}
		if (CDType == CD_MODULUS10_PRICE4) {
			iAns = iAns * 3;
			lpData.setCharAt(CDPos, (char) ((iAns % 10) + 48));
			return true;
		}
		// For PRICE5 the complement is searched in row 2 and the matching column number becomes
		// the digit; row 2 holds each of 0..9 once, so a column is found.
		iAns = (10 - (iAns % 10)) % 10;
		for (iCnt = 0; iCnt < 10; iCnt++) {
			if (iAns == iVal[2][iCnt]) {
				lpData.setCharAt(CDPos, (char) (iCnt + 48));
				return true;
			}
		}
		return true;
	}

	/**
	 * Returns field iField (0-based) of a comma-separated list. Commas inside double quotes do not
	 * split fields, the quotes are dropped, a doubled quote inside quotes yields one '"', and an
	 * unquoted ';' also ends the field. E.g. field 1 of a,"x,y",b is x,y. When the list has fewer
	 * fields, or the wanted field is an empty last one, the result is empty.
	 */
	public static String GetOneFieldFromString(String szSrc, final int iField) {
		int iStart, iCnt, iLp, iRet;
		boolean bQuote;

		iStart = iCnt = iLp = iRet = 0;

		bQuote = false;
		StringBuilder csWork = new StringBuilder("");

		iCnt = szSrc.length();

		// 指定フィールドの開始位置を探す（引用符内のカンマは区切りとしない）
		while (iCnt != iLp) {
			if (iField == iRet) {
				iStart = iLp;
				break;
			}
			if (szSrc.charAt(iLp) == '"') {
				bQuote = !bQuote;
			}

			if (bQuote == false) {
				if (szSrc.charAt(iLp) == ',') {
					iRet++;
				}
			}
			iLp++;
		}

		if (iLp == iCnt) {
			return "";
		}

		bQuote = false;

		while (iCnt != iStart) {
			if (!bQuote && (szSrc.charAt(iStart) == ','))
				break;
			if (!bQuote && (szSrc.charAt(iStart) == ';'))
				break;

			// Inside quotes, a quote followed by another quote is kept as one and quoting goes on;
			// a quote followed by anything else ends the field, so text after the closing quote is
			// dropped.
			if (szSrc.charAt(iStart) == '"') {
				if (bQuote) {
					if (iStart + 1 < iCnt) {
						if (szSrc.charAt(iStart + 1) == '"') {
							csWork.append(szSrc.charAt(iStart));
							bQuote = !bQuote;
							iStart++;
						} else {
							break;
						}
					}
				}
				bQuote = !bQuote;
			} else {
				csWork.append(szSrc.charAt(iStart));
			}
			iStart++;
		}
		return csWork.toString();
	}

	/**
	 * Parses one or two hex digits, e.g. "1F" gives 15 + 1 x 16 = 31. More than two chars, any
	 * non-hex char or an empty string gives 0.
	 */
	public static char StrToHex(String pData) {
		int iSum, iCnt, iLoop, iRet, iLen;
		iSum = 0;
		iCnt = 1;
		iLen = pData.length();
		if (iLen > 2) {
			return 0;
		}
		iLoop = iLen;

		while (iLoop > 0) {
			iRet = ctoi(pData.charAt(iLoop - 1));
			if (iRet != -1) {
				iSum += iRet * iCnt;
				iCnt <<= 4;
			} else {
				iSum = 0;
				break;
			}
			iLoop--;
		}
		return (char) iSum;
	}

	/**
	 * Hex digit value 0..15 in either case, and -1 for anything else, which StrToHex treats as
	 * invalid.
	 */
	public static int ctoi(final char data) {
		int ret = -1;
		try {
			if (data >= '0' && data <= '9') {
				ret = data - '0';
			} else if (data >= 'a' && data <= 'f') {
				ret = 10 + (data - 'a');
			} else if (data >= 'A' && data <= 'F') {
				ret = 10 + (data - 'A');
			}
		} catch (final Exception e) {
			return ret;
		}
		return ret;
	}

	/**
	 * Same weighting as CalculateModulus10 but on a StringRef: the value is padded to
	 * BARDATA_LENGTH so CDPos may lie past its end, the digit is written, and StrLen cuts the
	 * padding before the value is stored back. E.g. "490123456789" with 0, 11, 12 becomes
	 * "4901234567894".
	 */
	public static boolean CalcModulus10(StringRef lpData, int StartPos,
			int EndPos, int CDPos) {
		int iCnt, ans1, ans2;
		if (lpData.getStringValue().length() == 0) {
			return false;
		}
		for (iCnt = StartPos; iCnt <= EndPos; iCnt++) {
			if ((lpData.getStringValue().charAt(iCnt) < '0')
					|| (lpData.getStringValue().charAt(iCnt) > '9')) {
				return false;
			}
		}
		ans1 = 0;
		for (iCnt = EndPos; iCnt >= StartPos; iCnt = iCnt - 2) {
			try {
				ans1 += lpData.getStringValue().charAt(iCnt) - '0';
			} catch (Exception e) {
				// 範囲外は加算しない
			}
		}
		ans1 *= 3;
		for (iCnt = EndPos - 1; iCnt >= StartPos; iCnt = iCnt - 2) {
			try {
				ans1 += lpData.getStringValue().charAt(iCnt) - '0';
			} catch (Exception e) {
				// 範囲外は加算しない
			}
		}
		ans2 = (10 - ((ans1) % 10)) % 10;
		StringBuilder strResult = new StringBuilder(lpData.getStringValue());
		strResult.setLength(BARDATA_LENGTH);
		strResult.setCharAt(CDPos, (char) (ans2 + '0'));
		strResult.setLength(StrLen(strResult));
		lpData.setStringValue(strResult.toString());
		return true;
	}

	/**
	 * Updates the in-memory copy of a loaded profile: the path's extension picks the layout or
	 * printer lists, and "section_key" is replaced if present or appended to both lists. A path
	 * with neither extension after its first char returns false, as does a list never loaded,
	 * whose null reference throws inside the try.
	 */
	protected boolean SetKeyNametoArray(final String strSection,
			final String strKey, final String strValue, final String strPath) {

		int iIdx = -1;

		ArrayList<String> arlKey = null;
		ArrayList<String> arlParam = null;

		if (strPath.indexOf(".lfm") > 0 || strPath.indexOf(".l90") > 0) {
			arlKey = arlLfmKey;
			arlParam = arlLfmParam;
		} else if (strPath.indexOf(".ini") > 0) {
			arlKey = arlPrtKey;
			arlParam = arlPrtParam;
		} else {
			return false;
		}

		final String strHitKey = strSection + "_" + strKey;

		try {
			iIdx = arlKey.indexOf(strHitKey);
			if (iIdx >= 0) {
				arlParam.set(iIdx, strValue);
			} else {
				arlKey.add(strHitKey);
				arlParam.add(strValue);
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Records a lower-cased file name without reading the file, so later profile calls for that
	 * name go to the in-memory lists. A name that starts with ".lfm" or ".ini" clears the recorded
	 * name instead, and any other name throws IllegalArgumentException.
	 */
	public void SetArrayFileName(final String strPath) {
		// 指定されたファイル名を保持します。
		final String strPathName = strPath.toLowerCase();
		if (strPathName.indexOf(".lfm") > 0
				|| strPathName.indexOf(".l90") > 0) {
			this.strLfmName = strPathName;
		} else if (strPathName.indexOf(".ini") > 0) {
			this.strPrtName = strPathName;
		} else if (strPathName.indexOf(".lfm") == 0) {
			this.strLfmName = "";
		} else if (strPathName.indexOf(".ini") == 0) {
			this.strPrtName = "";
		} else {
			throw new IllegalArgumentException();
		}

	}

	/**
	 * Loads a profile file, read with enc, into new key/value lists and, once the whole file is
	 * read, installs them as the layout lists (.lfm/.l90) or printer lists (.ini), recording the
	 * lower-cased path. A missing file throws FileNotFoundException and any other extension
	 * IllegalArgumentException.
	 */
	public boolean ReadfiletoArray(final String strPath, Charset enc)
			throws Exception {
		try {
			if (!FileExists(strPath))
				throw new FileNotFoundException();

			ArrayList<String> arlKey = new ArrayList<String>();
			ArrayList<String> arlParam = new ArrayList<String>();

			final String strPathName = strPath.toLowerCase();
			if (strPathName.indexOf(".lfm") > 0
					|| strPathName.indexOf(".l90") > 0) {
				this.strLfmName = strPathName;
			} else if (strPathName.indexOf(".ini") > 0) {
				this.strPrtName = strPathName;
			} else {
				throw new IllegalArgumentException();
			}

			if (!FileExists(strPath)) {
				return false;
			}
			final FileInputStream fis = new FileInputStream(strPath);
			final InputStreamReader st = new InputStreamReader(fis, enc);
			final BufferedReader br = new BufferedReader(st);
			String strData = "";
			String strKey = "";
			// A line without '=' that contains '[' sets the section to the line minus its first
			// and last chars, and other such lines are skipped. A line with '=' stores
			// "section_key" from the text before the first '=' with the untrimmed rest as value,
			// e.g. [Print] then Speed=3 gives Print_Speed and "3". Lines before any section get
			// keys starting with "_".
			while ((strData = br.readLine()) != null) {
				final int iIdx = strData.indexOf('=');
				if (iIdx < 0) {
					if (strData.length() > 0) {
						if (strData.indexOf('[') != -1) {
							strKey = strData
									.substring(1, strData.length() - 1);
						}
					}
					continue;
				} else {
					arlKey.add(strKey + "_" + strData.substring(0, iIdx));
					arlParam.add(strData
							.substring(iIdx + 1, strData.length()));
				}
			}
			br.close();
			st.close();
			fis.close();
			if (strPathName.indexOf(".lfm") > 0
					|| strPathName.indexOf(".l90") > 0) {
				arlLfmKey = arlKey;
				arlLfmParam = arlParam;
			} else if (strPathName.indexOf(".ini") > 0) {
				arlPrtKey = arlKey;
				arlPrtParam = arlParam;
			}
			return true;
		}

		catch (Exception exp) {
			throw exp;
		}
	}

	/**
	 * Looks up "section_key" in the in-memory lists chosen by extension, every path not naming
	 * .lfm or .l90 going to the printer lists. The match is exact and case-sensitive; a missing
	 * key or an unloaded list gives strDefault.
	 */
	protected String GetPrivateArrayString(final String strSection,
			final String strKey, final String strDefault, final String strPath) {
		String strRet = strDefault;
		int iIdx = -1;

		ArrayList<String> arlKey = null;
		ArrayList<String> arlParam = null;

		if (strPath.indexOf(".lfm") > 0 || strPath.indexOf(".l90") > 0) {
			arlKey = arlLfmKey;
			arlParam = arlLfmParam;
		} else {
			arlKey = arlPrtKey;
			arlParam = arlPrtParam;
		}

		final String strHitKey = strSection + "_" + strKey;

		try {
			iIdx = arlKey.indexOf(strHitKey);
			if (iIdx >= 0) {
				strRet = arlParam.get(iIdx);
			}

		} catch (Exception e) {
			// 読み込まれていない場合はデフォルト値を返す
		}
		return strRet;
	}

	/**
	 * Reads one value as an INI lookup: from the in-memory lists when FileName matches a recorded
	 * name, ignoring case, otherwise from disk by moving the reader to the section with
	 * SeekAppName and then scanning it with GetKeyName. A missing file, section or key, or any
	 * exception, gives Default.
	 */
	public String GetPrivateProfileString(final String AppName,
			final String KeyName, final String Default, final String FileName) {
		try {
			if (FileName.compareToIgnoreCase(this.strLfmName) == 0
					|| FileName.compareToIgnoreCase(this.strPrtName) == 0) {
				return GetPrivateArrayString(AppName, KeyName, Default,
						FileName.toLowerCase());
			}
			final FileInputStream fis;
			fis = new FileInputStream(FileName);
			final InputStreamReader fileProfile = new InputStreamReader(fis,
					GetDefaultEncoding());
			// Closing the reader also closes the stream under it, whichever way the lookup ends.
			try (BufferedReader br = new BufferedReader(fileProfile)) {
				if (false == SeekAppName(br, AppName)) {
					return Default;// 指定セクションがない場合
				}
				return GetKeyName(br, KeyName, Default);
			}
		}

		catch (Exception exp) {
			exp.printStackTrace();
		}
		return Default;// ファイルが存在しないときも例外発生されますので
	}

	/**
	 * Default goes through as text and is parsed back when nothing is found; a value that is found
	 * but is not a whole number gives 0, not Default.
	 */
	public int GetPrivateProfileInt(final String AppName, final String KeyName,
			final int Default, final String FileName) {
		final String strResult = GetPrivateProfileString(AppName, KeyName,
				Integer.toString(Default), FileName);
		try {
			return Integer.parseInt(strResult);
		} catch (final NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Consumes lines up to and including the first that starts with "[AppName]", leaving the
	 * reader just past it for GetKeyName. The match is case-sensitive and only on the line's
	 * start, so "[Print]x" also matches Print.
	 */
	protected static boolean SeekAppName(final BufferedReader fileProfile,
			final String AppName) throws IOException {
		String strLine;
		final String strAppName = "[" + AppName + "]";

		while ((strLine = fileProfile.readLine()) != null) {
			// 空行は読み飛ばす
			if (strLine.length() == 0) {
				continue;
			}
			// セクションなら判定
			if ('[' == strLine.charAt(0)) {
				if (strLine.startsWith(strAppName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans from the reader's current line to the next section header; a key matches the text
	 * before '=' ignoring case but not spaces, so "Speed = 3" does not match Speed. The value is
	 * returned trimmed.
	 */
	protected static String GetKeyName(final BufferedReader fileProfile,
			final String KeyName, final String Default) throws IOException {
		String strLine;

		while ((strLine = fileProfile.readLine()) != null) {
			// 空行は読み飛ばす
			if (0 == strLine.trim().length()) {
				continue;
			}
			// セクションの場合は目的のセクションではなかったことが解るので
			// 引数で指定されたデフォルトの文字列を返す
			if ('[' == strLine.charAt(0)) {
				return Default;
			} else {
				// A non-blank line without '=' makes substring throw, which
				// GetPrivateProfileString catches and answers with its default.
				final int nIndex = strLine.indexOf('=');
				final String strValue = strLine.substring(0, nIndex);
				if (KeyName.toLowerCase().equals(
						strValue.toLowerCase())) {
					return strLine.substring(nIndex + 1).trim();
				}
			}
		}
		return Default;
	}

	/**
	 * For a recorded file name only the in-memory lists change and the disk file is left as it is.
	 * Otherwise the whole file is read into stcProfile, reopened for writing, which empties it,
	 * and SetKeyName writes it back with the key set. A missing file gives false and is not
	 * created.
	 */
	public boolean WritePrivateProfileString(final String AppName,
			final String KeyName, final String Value, final String FileName) {
		try {
			String lineTmp;
			final ArrayList<String> stcProfile = new ArrayList<String>();

			try {
				if (FileName.compareToIgnoreCase(this.strLfmName) != 0
						&& FileName.compareToIgnoreCase(this.strPrtName) != 0) {
					final FileInputStream fis = new FileInputStream(FileName);
					final InputStreamReader rfileProfile = new InputStreamReader(
							fis, GetDefaultEncoding());
					final BufferedReader br = new BufferedReader(rfileProfile);

					while ((lineTmp = br.readLine()) != null) {
						stcProfile.add(lineTmp);
					}

					br.close();
					rfileProfile.close();
					fis.close();

					// The file is read completely and closed before this stream truncates it, so
					// its old lines survive only in stcProfile.
					final FileOutputStream fos = new FileOutputStream(FileName);
					final OutputStreamWriter wfileProfile = new OutputStreamWriter(
							fos, GetDefaultEncoding());

					SetKeyName(wfileProfile, AppName, KeyName, Value,
							stcProfile);
					wfileProfile.close();
					fos.close();
				} else {
					return SetKeyNametoArray(AppName, KeyName, Value,
							FileName.toLowerCase());
				}
			} catch (FileNotFoundException e) {
				return false;
			}
			return true;
		}

		catch (Exception exp) {
			return false;
		}
	}

	/**
	 * Copies stcProfile in three stages: stage 0 looks for the section header, stage 1 replaces
	 * the first line starting with KeyName or, on reaching the next header, inserts the key line
	 * before it, and stage 2 copies the rest. E.g. lines [A], x=1, [B] with section A, key y and
	 * value 2 become [A], x=1, y=2, [B]. Header and key tests are case-sensitive prefix matches on
	 * the raw line.
	 */
	protected static void SetKeyName(final OutputStreamWriter fileProfile,
			final String AppName, final String KeyName, final String Value,
			final ArrayList<String> stcProfile) throws IOException {
		final String strAppName = "[" + AppName + "]";
		int nStage = 0;
		final BufferedWriter bw = new BufferedWriter(fileProfile);

		for (final String strLine : stcProfile) {
			switch (nStage) {
			case 0:
				if (strLine.startsWith(strAppName)) {
					nStage++;
				}
				break;
			case 1:
				if (strLine.startsWith(KeyName)) {
					// キー行を書き込む。書込み後、ステージを進める。
					bw.write(KeyName);
					bw.write('=');
					bw.write(Value);
					bw.newLine();
					nStage++;
					// continue skips the copy below, so the old key line is dropped.
					continue;
				}
				// このセクションにキーがなかった場合の終了処理。
				if (strLine.startsWith("[")) {
					bw.write(KeyName);
					bw.write('=');
					bw.write(Value);
					bw.newLine();
					nStage++;
				}
				break;
			}
			// 読み込んだ内容を書き出す。
			bw.write(strLine);
			bw.newLine();
		}
		// セクションがないのでキーを含む一連の情報を追記し終了する。
		if (0 == nStage) {
			// The section never appeared, so it is appended at the end together with the key.
			bw.write('[');
			bw.write(AppName);
			bw.write(']');
			bw.newLine();
			bw.write(KeyName);
			bw.write('=');
			bw.write(Value);
			bw.newLine();
		}

		// The section was the last one in the file, so the key goes at the end.
		if (1 == nStage) {
			bw.write(KeyName);
			bw.write('=');
			bw.write(Value);
			bw.newLine();
		}
		// Only flushed, not closed; WritePrivateProfileString closes the underlying writer.
		bw.flush();
	}

	/*
	 * キーに言語番号を付加してXMLリソースから文字列を取得します。
	 * 見つからない場合は空文字列を返します。
	 */
	public String GetPrivateResourceString(final String strKey, int Lang) {
		String strRet = "";
		// E.g. key "TITLE" with Lang 3 looks up element TITLE3; a missing element or unreadable
		// file gives an empty string.
		String strKeytemp = strKey + Integer.toString(Lang);
		try {
			strRet = GetXmlResourceString(strKeytemp);
		} catch (Exception e) {
			strRet = "";

		}
		return strRet;
	}

	/**
	 * XMLリソースからキーで文字列を取得します。
	 * 
	 * @param strKey
	 *            キー文字列
	 * @return XMLから取得した文字列
	 * @throws Exception
	 */
	public String GetXmlResourceString(final String strKey) throws Exception {
		// resource.xml is parsed afresh on every call. The first element with the tag anywhere
		// under the root is used and the text of its first child returned; no such element throws,
		// and an element with no child makes getFirstChild return null, so the call throws as
		// well.
		try {
			String szBuffRet = "";

			// XMLファイルから情報を得るためにDocumentBuilderFactoryを生成します。
			final DocumentBuilderFactory dbfactory = DocumentBuilderFactory
					.newInstance();
			// 取得した情報からDOMツリーの解析・構築処理を行うDocumentBuilderを生成します。
			final DocumentBuilder builder = dbfactory.newDocumentBuilder();
			// システムパス＋ファイル名 resource.xml
			final Document doc = builder.parse(new File(this
					.getGlobalSystemPath()
					+ "/resource.xml"));

			// ルート要素を取得
			final Element root = doc.getDocumentElement();
			// 引数strKeyのキー要素を取得
			final NodeList nodelist = root.getElementsByTagName(strKey);

			if (nodelist.getLength() > 0) {
				szBuffRet = nodelist.item(0).getFirstChild().getNodeValue();
			} else {
				throw new Exception("GetXmlResourceString key:" + strKey
						+ " not found.");
			}
			return szBuffRet;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Packs yHight rows of iWidthBytes bytes, starting at row yExt of Src, and writes the result
	 * over the start of Src. The first row is stored as its nonzero bytes, each later row as the
	 * nonzero bytes of its XOR with the row above. Each row starts with a byte holding one bit per
	 * 64-byte block with data, then for each such block a byte with one bit per 8-byte group, and
	 * for each such group a byte with one bit per kept byte followed by those bytes; bit 0x80
	 * marks the first.
	 */
	public static long TopixCompress(final byte[] Src, final int iWidthBytes,
			final int yExt, final int yHight) {
		byte[] Buf;
		int pSrc = 0;
		int iSize = 0;
		int pSrc1, pSrc0;
		byte Ans = 0;
		boolean f = false;

		Buf = new byte[iWidthBytes * yHight];
		int pBuf = 0;
		int pDst, pDst3, pDst2, pDst1;
		int x, y;

		pDst = pBuf + 3;

		pDst3 = pBuf;
		pDst2 = pBuf + 1;
		pDst1 = pBuf + 2;
		// Both row pointers start at row yExt; pSrc1 walks the current row and, from the second
		// row on, pSrc0 the row above it.
		pSrc1 = pSrc + yExt * iWidthBytes;
		pSrc0 = pSrc + yExt * iWidthBytes;

		for (x = 0; x < iWidthBytes; ++x) {
			// At a block or group start, index bytes that are still empty are reused instead of
			// new ones taken, so empty blocks and groups leave no index byte. E.g. one 16-byte row
			// with only byte 9 set to 0x55 packs to {0x80, 0x40, 0x40, 0x55}, 4 bytes.
			if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0)
					&& (pDst1 + 1 != pDst)) {
				pDst2 = (pDst++);
				pDst1 = (pDst++);
			} else if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0)
					&& (pDst2 + 2 != pDst) && (pDst1 + 1 == pDst)) {
				pDst2 = pDst1;
				pDst1 = (pDst++);
			} else if ((x % 64 % 8 == 0) && (pDst1 + 1 != pDst)) {
				pDst1 = (pDst++);
			}
			if (Src[pSrc1] != 0) {
				// Block bits fit only for x below 512, that is rows of up to 512 bytes.
				Buf[pDst3] |= 128 >> x / 64;
				Buf[pDst2] |= 128 >> x % 64 / 8;
				Buf[pDst1] |= 128 >> x % 64 % 8;

				Buf[(pDst++)] = Src[pSrc1];
				f = true;
				// A single row stops once the packed size reaches the raw size, returning that
				// size without touching Src.
				if (yHight == 1) {
					iSize = pDst - pBuf;
					if (iSize >= iWidthBytes * yHight) {
						return iSize;
					}
				}
			}
			pSrc1++;
		}
		// A row without data keeps only its block byte, set to 0, and the output goes on right
		// after it.
		if (f == false) {
			Buf[pDst3] = 0;
			pDst = pDst2;
		}
		// Index bytes taken for a block or group that then got no data are dropped by moving the
		// end back over them.
		if (pDst2 + 2 == pDst)
			pDst = pDst2;
		else if (pDst1 + 1 == pDst)
			pDst = pDst1;

		for (y = 1; y < yHight; ++y) {
			f = false;
			pDst3 = (pDst++);
			pDst2 = (pDst++);
			pDst1 = (pDst++);
			for (x = 0; x < iWidthBytes; ++x) {
				if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0)
						&& (pDst1 + 1 != pDst)) {
					pDst2 = (pDst++);
					pDst1 = (pDst++);
				} else if ((x % 64 / 8 == 0) && (x % 64 % 8 == 0)
						&& (pDst2 + 2 != pDst) && (pDst1 + 1 == pDst)) {
					pDst2 = pDst1;
					pDst1 = (pDst++);
				} else if ((x % 64 % 8 == 0) && (pDst1 + 1 != pDst)) {
					pDst1 = (pDst++);
				}

				// Ans is the XOR with the row above, so an unchanged byte is skipped.
				if ((Ans = (byte) (Src[pSrc1] ^ Src[pSrc0])) != 0) {
					Buf[pDst3] |= 128 >> x / 64;
					Buf[pDst2] |= 128 >> x % 64 / 8;
					Buf[pDst1] |= 128 >> x % 64 % 8;
					Buf[(pDst++)] = Ans;
					f = true;
					iSize = pDst - pBuf;
					// Once the packed data reaches 75% of the raw size, packing stops: Src is left
					// untouched and the raw size iWidthBytes*yHight is returned.
					if (iSize >= iWidthBytes * yHight * 75 / 100) {
						iSize = iWidthBytes * yHight;
						return iSize;
					}
				}
				pSrc1++;
				pSrc0++;
			}
			if (f == false) {
				Buf[pDst3] = 0;
				pDst = pDst2;
			}
			if (pDst2 + 2 == pDst)
				pDst = pDst2;
			else if (pDst1 + 1 == pDst) {
				pDst = pDst1;
			}

		}
		// The packed bytes replace the start of Src, and the return value is their count.
		iSize = pDst - pBuf;
		MemCopy(Src, pSrc, Buf, pBuf, iSize);
		return iSize;

	}

	/* memcpy */
	private static void MemCopy(final byte[] dst, int index_dst,
			final byte[] src, int index_src, int count) {
		// Copies count bytes; a count of 0 or less copies nothing.
		while ((count--) > 0) {
			dst[index_dst++] = src[index_src++];
		}
	}

	/**
	 * Logs at debug level with a tag made of the class and method of element 3 of the current
	 * thread's stack trace; a shorter trace leaves the fixed package tag. Exceptions are printed,
	 * not passed on to the caller.
	 */
	public static void OutLog(final String mes) {
		try {
			String class_method_name = "jp.co.talvito.bcp.library";
			try {
				if (Thread.currentThread().getStackTrace().length >= 4) {
					StackTraceElement elem = Thread.currentThread()
							.getStackTrace()[3];
					class_method_name = elem.getClassName() + "."
							+ elem.getMethodName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(class_method_name, mes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same tag rule as OutLog, at error level.
	 */
	public static void WriteErrorLog(final String mes) {
		try {
			String class_method_name = "jp.co.talvito.bcp.library";
			try {
				if (Thread.currentThread().getStackTrace().length >= 4) {
					StackTraceElement elem = Thread.currentThread()
							.getStackTrace()[3];
					class_method_name = elem.getClassName() + "."
							+ elem.getMethodName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(class_method_name, mes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Declares, under a wish prefix, the same signatures as five public methods here:
	 * GetPrivateProfileString, GetPrivateProfileInt, GetBytes, GetCurrentEncoding and
	 * GenerateBarcode. Generate does not implement it.
	 */
	interface ProfileInterface {
		String wishGetPrivateProfileString(final String AppName,
				final String KeyName, final String Default, final String FileName);

		int wishGetPrivateProfileInt(final String AppName, final String KeyName,
				final int Default, final String FileName);

		byte[] wishGetBytes(final String szSourceString, int StringLength,
				Charset UseEncoding);

		Charset wishGetCurrentEncoding();

		boolean wishGenerateBarcode(String BarType, String CDType,
				StringBuilder lpData);
	}
}
