/*
 * A plain stand-in for the thermal label printer, which is a device that can't be had here. It is
 * not a printer: it listens on 127.0.0.1, splits the stream into commands (ESC ... LF NUL, or
 * { ... | } after SetCtlCode(1)), prints each command it got with control bytes shown readably,
 * and answers with the status frames the library parses:
 *   XS (issue n labels)  -> "prints" one label every 50 ms, then status 40 (issue ended)
 *   WS (status request)  -> status 02 (printing) with the labels still to print while an issue
 *                           runs, else status 00 (ready); reply kind '2'
 *   T  (feed)            -> status 41 (feed ended)
 * Run: java stubs/printer/PrinterStandIn.java <port>
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterStandIn implements AutoCloseable {
	private final ServerSocket server;
	private final PrintStream out;
	private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

	/** Port 0 picks a free port; see getPort. */
	public PrinterStandIn(int port, PrintStream out) throws IOException {
		this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		this.out = out;
		Thread accept = new Thread(this::acceptLoop, "printer-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Every command received so far, shown readably. */
	public List<String> getCommands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket sock = server.accept()) {
				serve(sock.getInputStream(), sock.getOutputStream());
			} catch (IOException e) {
				// the client left or the server closed
			}
		}
	}

	private void serve(InputStream in, OutputStream reply) throws IOException {
		ByteArrayOutputStream cmd = null;
		int last1 = 0, last2 = 0;
		int b;
		while ((b = in.read()) != -1) {
			if (cmd == null) {
				if (b == 0x1b || b == '{') {
					cmd = new ByteArrayOutputStream();
					cmd.write(b);
					last1 = (b == '{') ? '|' : 0x0a;
					last2 = (b == '{') ? '}' : 0x00;
				}
				continue;
			}
			cmd.write(b);
			byte[] c = cmd.toByteArray();
			if (c.length >= 3 && c[c.length - 2] == last1 && c[c.length - 1] == last2) {
				cmd = null;
				String shown = readable(c);
				commands.add(shown);
				out.println(shown);
				answer(new String(c, 1, c.length - 3, StandardCharsets.ISO_8859_1), reply);
			}
		}
	}

	/** Labels of the current issue still to print; "prints" one every LABEL_MS. */
	private int remaining = 0;
	private static final int LABEL_MS = 50;

	private void answer(String body, OutputStream reply) throws IOException {
		synchronized (reply) {
			if (body.startsWith("WS")) {
				reply.write(frame(remaining > 0 ? 2 : 0, '2', remaining));
			} else if (body.startsWith("XS")) {
				// XS;I,nnnn,...: nnnn labels
				remaining = Integer.parseInt(body.substring(5, 9));
				Thread printing = new Thread(() -> print(reply));
				printing.setDaemon(true);
				printing.start();
			} else if (body.startsWith("T")) {
				reply.write(frame(41, '1', 0));
			}
			reply.flush();
		}
	}

	private void print(OutputStream reply) {
		try {
			while (true) {
				sleep(LABEL_MS);
				synchronized (reply) {
					if (--remaining <= 0) {
						remaining = 0;
						reply.write(frame(40, '1', 0));
						reply.flush();
						return;
					}
				}
			}
		} catch (IOException e) {
			// the client left
		}
	}

	/** 01 02 d d kind n n n n 03 04 CR LF */
	static byte[] frame(int status, char kind, int remaining) {
		String s = String.format("\u0001\u0002%02d%c%04d\u0003\u0004\r\n", status, kind, remaining);
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** ESC, LF, NUL as <ESC>, <LF>, <NUL>; other control and high bytes as <xx>. */
	public static String readable(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte x : data) {
			int v = x & 0xff;
			if (v == 0x1b) {
				sb.append("<ESC>");
			} else if (v == 0x0a) {
				sb.append("<LF>");
			} else if (v == 0x00) {
				sb.append("<NUL>");
			} else if (v < 0x20 || v >= 0x7f) {
				sb.append(String.format("<%02X>", v));
			} else {
				sb.append((char) v);
			}
		}
		return sb.toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		PrinterStandIn standIn = new PrinterStandIn(port, System.out);
		System.out.println("printer stand-in listening on 127.0.0.1:" + standIn.getPort());
		Thread.currentThread().join();
	}
}
