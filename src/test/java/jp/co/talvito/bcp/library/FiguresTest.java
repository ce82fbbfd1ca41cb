/*
 * Checks how layouts with decimal and delimited text, rotated bitmaps, long labels and every
 * figure type become printer commands. Each test writes to a FILE: port and reads the output back
 * through BcpControlTest.readable. bmp builds a one-colour 24-bit bitmap in memory, so a graphic
 * test needs no stored image. count counts the regex matches in the output, so a test can require
 * a command to appear exactly once. The class runs in Robolectric's native graphics mode, so
 * bitmaps are handled by real graphics code.
 */
package jp.co.talvito.bcp.library;

import static jp.co.talvito.bcp.library.BcpControlTest.LAYOUTS;
import static jp.co.talvito.bcp.library.BcpControlTest.newControl;
import static jp.co.talvito.bcp.library.BcpControlTest.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiguresTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final LongRef result = new LongRef(0);
	private final StringRef status = new StringRef("");

	/** A 24-bit BMP of one colour. */
	static byte[] bmp(int width, int height, int r, int g, int b) {
		// BMP pads each pixel row to a multiple of 4 bytes: width 8 gives 24 bytes and width 5
		// gives (15 + 3) & ~3 = 16.
		int row = (width * 3 + 3) & ~3;
		// The pixels start at offset 54, after the 14-byte file header and the 40-byte info
		// header.
		ByteBuffer buf = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) 'B').put((byte) 'M').putInt(54 + row * height).putInt(0).putInt(54);
		// A positive height means the rows are stored bottom-up. There is 1 plane at 24 bits per
		// pixel, with no compression and 2835 pixels per metre on both axes.
		buf.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
		buf.putInt(0).putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// BMP stores each pixel as blue, green, red.
				buf.put((byte) b).put((byte) g).put((byte) r);
			}
			// Steps over the padding bytes, which allocate already left zero.
			buf.position(buf.position() + row - width * 3);
		}
		return buf.array();
	}

	@Test
	public void decimalsAndDelimitersAndRotatedBitmapsKeepTheirColours() throws Exception {
		File folder = tmp.newFolder("layout");
		File lfm = new File(folder, "text-graphic.lfm");
		Files.copy(new File(LAYOUTS + "text-graphic.lfm").toPath(), lfm.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// An 8x4 image in dark green (0, 150, 0).
		Files.write(new File(folder, "logo.bmp").toPath(), bmp(8, 4, 0, 150, 0));
		File out = tmp.newFile("tg.prn");
		BcpControl bcp = newControl("FILE:" + out.getPath());
		assertTrue(bcp.OpenPort(ComStruct.BcpIssueMode.FILE_ISSUE_MODE, null, result));
		assertTrue(bcp.LoadLfm(lfm.getPath(), result));
		// In the expected output PRICE shows as 0.05, then 0.12 for "12" and 1,234,567.89 for
		// "123456789": two implied decimals and comma grouping.
		assertTrue(bcp.Issue(1, 0, status, result));
		assertTrue(bcp.SetObjDataEx("PRICE", "12", result));
		assertTrue(bcp.SetObjData(1, "logo.bmp", result));
		// The expected output holds SG commands whose mode field is 0, 1 or 3, so each graphic
		// type writes the image differently.
		bcp.SetGraphicType(1);
		assertTrue(bcp.Issue(1, 0, status, result));
		assertTrue(bcp.SetObjDataEx("PRICE", "123456789", result));
		assertTrue(bcp.SetObjData(1, "logo.bmp", result));
		bcp.SetGraphicType(2);
		assertTrue(bcp.Issue(1, 0, status, result));
		assertTrue(bcp.ClosePort(result));

		String written = readable(out);
		// \s* allows padding spaces before the number.
		assertEquals(written, 1, count(written, "<ESC>RC000;\\s*0\\.05<LF>"));
		assertEquals(written, 1, count(written, "<ESC>RC000;\\s*0\\.12<LF>"));
		assertTrue(written, written.contains("<ESC>RC000;1,234,567.89<LF>"));
		// Dark green prints black: the turned 4x8 image fills dots 4 to 7 of each 32-dot line.
		assertTrue(written, written.contains("<ESC>SG;0100,0300,0032,0006,0," + "0?000000".repeat(6) + "<LF><NUL>"
				+ "<ESC>SG;0100,0305,0032,0002,0," + "0?000000".repeat(2) + "<LF><NUL>"));
		// In mode 1 the same lines are sent as raw bytes, 4 per 32-dot line. In every mode the 8
		// lines are split into two SG commands, 6 lines at 0300 and 2 lines at 0305.
		assertTrue(written, written.contains("<ESC>SG;0100,0300,0032,0006,1," + "<0F><NUL><NUL><NUL>".repeat(6)));
		// Compressed tiles give their own line counts.
		assertTrue(written, written.contains("<ESC>SG;0100,0300,0032,0006,3,") && written.contains("<ESC>SG;0100,0305,0032,0002,3,"));
	}

	/**
	 * Counts matches that do not overlap; find resumes after each match.
	 */
	private static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	@Test
	public void labelsLongerThan9999WriteFiveDigitPositions() throws Exception {
		// Issues one label from long-label.lfm. The D command needs five-digit values such as
		// 12030, and each of the seven barcode formats must appear exactly once at its five-digit
		// Y position.
		String written = BcpControlTest.issueToFile(tmp, "long-label.lfm", 1, 0);
		assertTrue(written, written.contains("<ESC>D12030,1000,12000<LF><NUL><ESC>AX;"));
		for (String y : new String[] { "10100", "10400", "10700", "10900", "11200", "11500", "11700" }) {
			assertEquals(written, 1, count(written, "<ESC>XB0[0-6];0100," + y + ",[^<]*<LF><NUL><ESC>"));
		}
		assertTrue(written, written.endsWith("<ESC>XS;I,0001,0001C3001<LF><NUL>"));
	}

	/** The layout's RFID has a Gen2 access password of two characters, which is left out. */
	@Test
	public void everyFigureTypeBuildsItsCommands() throws Exception {
		// The whole output is compared. It holds the setup, then the format commands (PC text, XB
		// barcodes 00 to 07 and 30, RC, the LC lines), then the RB data for each barcode, then a
		// single XS issue.
		assertEquals(BcpControlTest.SETUP
				+ "<ESC>PC000;0050,0078,1,1,A,+00,00,B,J0000,+0000000000,P1<LF><NUL>"
				+ "<ESC>XB00;0050,0250,5,1,03,0,0100,+0000000000,020,1<LF><NUL>"
				+ "<ESC>XB01;0050,0420,Q,05,05,01,0<LF><NUL>"
				+ "<ESC>XB02;0220,0420,P,01,10,04,0,0030<LF><NUL>"
				+ "<ESC>XB03;0620,0420,T,Q,05,A,0,M2,<LF><NUL>"
				+ "<ESC>XB04;0050,0620,R,3,03,0,0050<LF><NUL>"
				+ "<ESC>XB05;0050,0720,Z,2,Z0<LF><NUL>"
				+ "<ESC>XB06;0320,0720,b,1,03,0,0080,+0000000000,00<LF><NUL>"
				+ "<ESC>XB07;0720,0720,d,004,00,0,0,00,010<LF><NUL>"
				+ "<ESC>XB30;0000,0000,r,T24,D00,G0<LF><NUL>"
				+ "<ESC>RC000;TEXT<LF><NUL>"
				+ "<ESC>LC;0050,0130,0950,0130,0,3,000<LF><NUL>"
				+ "<ESC>LC;0050,0140,0300,0240,1,4,000<LF><NUL>"
				+ "<ESC>LC;0320,0140,0560,0240,1,4,020<LF><NUL>"
				+ "<ESC>LC;0580,0140,0800,0240,1,4,110<LF><NUL>"
				+ "<ESC>RB00;4901234567894<LF><NUL><ESC>RB01;DM<LF><NUL><ESC>RB02;PDF<LF><NUL>"
				+ "<ESC>RB03;QR<LF><NUL><ESC>RB04;1234567<LF><NUL><ESC>RB05;MAXI<LF><NUL>"
				+ "<ESC>RB06;0123456789012<LF><NUL><ESC>RB07;AZTEC<LF><NUL><ESC>RB30;ABCD<LF><NUL>"
				+ "<ESC>XS;I,0001,0001C3001<LF><NUL>", BcpControlTest.issueToFile(tmp, "all-figures.lfm", 1, 0));
	}
}
