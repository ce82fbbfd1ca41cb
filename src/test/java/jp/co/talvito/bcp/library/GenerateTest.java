/*
 * Calls Generate directly, with no printer and no BcpControl, to check barcode check digits and
 * refusals, reading and writing ini files, TopixCompress with BytesRemove, and resource string
 * lookup. The instance initializer sets the system path to src/main/assets for every test
 * instance, before any test runs. barcode wraps GenerateBarcode so that a result and a refusal can
 * both be compared as plain strings.
 */
package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenerateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Generate gen = new Generate();
	{
		gen.setGlobalSystemPath(new File("src/main/assets").getAbsolutePath());
	}

	/**
	 * GenerateBarcode changes the builder in place. On refusal the helper returns "refused: "
	 * followed by what the builder holds then.
	 */
	private String barcode(String type, String cd, String data) {
		StringBuilder sb = new StringBuilder(data);
		return gen.GenerateBarcode(type, cd, sb) ? sb.toString() : "refused: " + sb;
	}

	@Test
	public void jan13GetsItsModulus10DigitAndBadDataIsRefused() {
		// Modulus-10 check digit for 490123456789: from the right, weights 3,1,3,... give a sum of
		// 126, and 10 - 6 = 4. Eleven digits, a letter, or check-digit mode "4" are refused.
		assertEquals("4901234567894", barcode("B", "1", "490123456789"));
		assertEquals("refused: 49012345678", barcode("B", "1", "49012345678"));
		assertEquals("refused: 49012345678A", barcode("B", "1", "49012345678A"));
		assertEquals("refused: 490123456789", barcode("B", "4", "490123456789"));
	}

	@Test
	public void otherTypesCheckDigitRules() {
		// CODE39 gains W. Lowercase letters and '*' are refused.
		assertEquals("CODE39W", barcode("S", "4", "CODE39"));
		assertEquals("refused: code39", barcode("S", "4", "code39"));
		assertEquals("A[T", barcode("T", "4", "A["));
		assertFalse(gen.GenerateBarcode("S", "4", new StringBuilder("A*B")));
		// Type U adds check digit 8 and an 'a' at both ends, and type R turns 1234 into 012348.
		assertEquals("a12348a", barcode("U", "1", "1234"));
		assertEquals("2012345928756", barcode("B", "2", "20123452875"));
		assertEquals("2012348123455", barcode("B", "3", "20123412345"));
		assertEquals("012348", barcode("R", "1", "1234"));
	}

	@Test
	public void iniFilesAreReadAndWritten() throws Exception {
		File ini = tmp.newFile("x.ini");
		Files.write(ini.toPath(), "[A]\nKEY=value\nNUM=12\n[B]\nKEY=other\n".getBytes(StandardCharsets.US_ASCII));
		String path = ini.getPath();
		// Key lookup ignores case ("key" finds KEY). A missing key returns the default, but a key
		// whose value is not a number returns 0 rather than the default 5.
		assertEquals("other", gen.GetPrivateProfileString("B", "key", "def", path));
		assertEquals("def", gen.GetPrivateProfileString("A", "MISSING", "def", path));
		assertEquals(12, gen.GetPrivateProfileInt("A", "NUM", 0, path));
		assertEquals(0, gen.GetPrivateProfileInt("A", "KEY", 5, path));
		// An existing key is replaced in place, and a new section is added at the end of the file.
		assertTrue(gen.WritePrivateProfileString("A", "NUM", "34", path));
		assertTrue(gen.WritePrivateProfileString("C", "NEW", "n", path));
		assertEquals("[A]\nKEY=value\nNUM=34\n[B]\nKEY=other\n[C]\nNEW=n\n",
				new String(Files.readAllBytes(ini.toPath()), StandardCharsets.US_ASCII));

		File lfm = tmp.newFile("y.lfm");
		Files.write(lfm.toPath(), "[Paper]\nPrinter=P1\n".getBytes(StandardCharsets.US_ASCII));
		// Once ReadfiletoArray has loaded the .lfm, writes and reads use the loaded copy: the read
		// returns P2 while the file still holds P1.
		assertTrue(gen.ReadfiletoArray(lfm.getPath(), Charset.forName("MS932")));
		assertTrue(gen.WritePrivateProfileString("Paper", "Printer", "P2", lfm.getPath()));
		assertEquals("P2", gen.GetPrivateProfileString("Paper", "Printer", "", lfm.getPath()));
		assertEquals("[Paper]\nPrinter=P1\n", new String(Files.readAllBytes(lfm.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void compressionAndResourceStrings() {
		byte[] rows = new byte[16];
		rows[1] = 0x05;
		rows[9] = 0x05;
		// Two 8-byte lines, each with 0x05 at index 1, compress in place to 5 bytes. BytesRemove
		// then moves the bytes left by 2.
		assertEquals(5, Generate.TopixCompress(rows, 8, 0, 2));
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80, 0x40, 0x05, 0x00 }, Arrays.copyOf(rows, 5));
		Generate.BytesRemove(rows, 2);
		assertArrayEquals(new byte[] { 0x40, 0x05, 0x00 }, Arrays.copyOf(rows, 3));

		// An unknown key gives "".
		assertEquals("1", gen.GetPrivateResourceString("CD_LENGTH0", 1));
		assertEquals("", gen.GetPrivateResourceString("NO_SUCH_KEY", 1));
		// GetResources needs a Context before it can look up localized strings.
		GetResources.setContext(RuntimeEnvironment.getApplication());
		assertEquals("OK", GetResources.GetLocalizedResourceString(android.R.string.ok));
	}
}
