package jp.co.talvito.bcp.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Plays the printer's side of one TCP connection for a test: after each issue (XS) or status
 * request (WS) it writes the next scripted reply, and it keeps everything it received.
 */
class ScriptedPrinter implements AutoCloseable {
	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private final Deque<byte[]> replies = new ArrayDeque<>();
	private final StringBuffer received = new StringBuffer();

	ScriptedPrinter(byte[]... replies) throws IOException {
		this.replies.addAll(Arrays.asList(replies));
		Thread t = new Thread(this::serve);
		t.setDaemon(true);
		t.start();
	}

	String portSetting() {
		return "TCP://127.0.0.1:" + server.getLocalPort();
	}

	/** All bytes received so far, ISO-8859-1. */
	String received() {
		return received.toString();
	}

	/** 01 02 d d kind n n n n 03 04 CR LF */
	static byte[] frame(String status, char kind) {
		return ("\u0001\u0002" + status + kind + "0000\u0003\u0004\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	private void serve() {
		try (Socket sock = server.accept()) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			int b;
			int start = 0;
			while ((b = in.read()) != -1) {
				received.append((char) b);
				if (b == 0x1b) {
					start = received.length() - 1;
				} else if (b == 0 && received.length() >= 2 && received.charAt(received.length() - 2) == '\n') {
					String cmd = received.substring(start);
					if ((cmd.startsWith("\u001bXS") || cmd.startsWith("\u001bWS")) && !replies.isEmpty()) {
						out.write(replies.poll());
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the test closed the connection
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
