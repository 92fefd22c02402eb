/*
 * STAND-IN: a plain replacement for the cloud translation REST service (v2), which can't be reached
 * here. It is not that service and doesn't translate: it lets the program's own translation client
 * run against this machine.
 *
 * It answers POST /language/translate/v2?key=... over HTTPS on 127.0.0.2:443 with
 * {"data":{"translations":[{"translatedText":...}]}}, one entry for each "q" it was sent, in order.
 * Each translated text is the text sent with every run of words marked with the target language,
 * "[fr] Hello"; the <p translate="no">...</p> paragraphs and other tags go back as they came. A
 * request without a key, without a target or with a body that isn't JSON gets
 * {"error":{"code":...,"message":...}}, as the service answers.
 *
 * Run (as root, for port 443): java stubs/TranslationServiceStandIn.java <folder>
 * On its first run it makes in <folder> a key pair for TLS (keys.p12, with the JDK's keytool), a
 * trust store holding its certificate (trust.p12, password "changeit") and a hosts file (hosts)
 * that points the service's host name at 127.0.0.2. The program is started with
 * -Djdk.net.hosts.file=<folder>/hosts -Djavax.net.ssl.trustStore=<folder>/trust.p12
 * -Djavax.net.ssl.trustStorePassword=changeit, and a key filed under ADMIN OPERATIONS ->
 * THIRD PARTY SERVICES. It prints "listening" when it takes requests.
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TranslationServiceStandIn {

	static final String HOST = "translation.googleapis.com";
	static final String ADDRESS = "127.0.0.2";
	static final char[] PASSWORD = "changeit".toCharArray();
	static final String NO_TRANSLATE = "<p translate=\"no\">";

	public static void main(String[] args) throws Exception {
		Path folder = Path.of(args.length > 0 ? args[0] : "target/translation-stand-in");
		Files.createDirectories(folder);
		Path keys = folder.resolve("keys.p12");
		if (!Files.exists(keys)) {
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + ADDRESS, "-ext", "san=ip:" + ADDRESS + ",dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", keys.toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys.toFile())) {
			keyStore.load(in, PASSWORD);
		}
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(folder.resolve("trust.p12").toFile())) {
			trustStore.store(out, PASSWORD);
		}
		Files.writeString(folder.resolve("hosts"), ADDRESS + " " + HOST + "\n127.0.0.1 localhost\n");

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, PASSWORD);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
		ServerSocket serverSocket = sslContext.getServerSocketFactory().createServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), 443));
		System.out.println("listening");
		while (true) {
			Socket socket = serverSocket.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			int contentLength = 0;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				if (header.toLowerCase().startsWith("content-length:")) {
					contentLength = Integer.parseInt(header.substring(15).trim());
				}
			}
			String body = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
			String[] parts = requestLine.split(" ");
			int status = 200;
			String reply;
			if (parts.length < 2 || !parts[0].equals("POST") || !parts[1].startsWith("/language/translate/v2")) {
				status = 404;
				reply = error(status, "Not found: " + requestLine);
			} else if (!parts[1].matches(".*[?&]key=[^&]+.*")) {
				status = 403;
				reply = error(status, "The request is missing a valid API key.");
			} else {
				reply = translate(body);
				if (reply.startsWith("{\"error\"")) {
					status = 400;
				}
			}
			System.out.println(parts.length > 1 ? parts[0] + " " + parts[1].replaceAll("key=[^&]*", "key=...") + " -> " + status : requestLine);
			byte[] replyBytes = reply.getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=UTF-8\r\n"
					+ "Content-Length: " + replyBytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(replyBytes);
			out.flush();
		} catch (IOException e) {
			System.out.println("connection: " + e);
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The reply to a request body: the translations, or an error.
	 */
	static String translate(String body) {
		Object request;
		try {
			request = new JsonReader(body).read();
		} catch (RuntimeException e) {
			return error(400, "Invalid JSON payload received. " + e.getMessage());
		}
		if (!(request instanceof Map) || !(((Map<?, ?>) request).get("target") instanceof String)) {
			return error(400, "Target language is missing.");
		}
		Map<?, ?> fields = (Map<?, ?>) request;
		Object q = fields.get("q");
		List<?> texts = q instanceof List ? (List<?>) q : q == null ? List.of() : List.of(q);
		StringBuilder reply = new StringBuilder("{\"data\":{\"translations\":[");
		for (int i = 0; i < texts.size(); i++) {
			reply.append(i > 0 ? "," : "").append("{\"translatedText\":");
			appendString(reply, mark(String.valueOf(texts.get(i)), (String) fields.get("target")));
			reply.append('}');
		}
		return reply.append("]}}").toString();
	}

	/**
	 * Marks each run of words outside tags and no-translate paragraphs with the target language.
	 */
	static String mark(String text, String target) {
		StringBuilder marked = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int end;
			if (text.startsWith(NO_TRANSLATE, i)) {
				end = text.indexOf("</p>", i);
				end = end < 0 ? text.length() : end + 4;
				marked.append(text, i, end);
			} else if (text.charAt(i) == '<') {
				end = text.indexOf('>', i);
				end = end < 0 ? text.length() : end + 1;
				marked.append(text, i, end);
			} else {
				end = text.indexOf('<', i);
				end = end < 0 ? text.length() : end;
				String run = text.substring(i, end);
				int start = 0;
				while (start < run.length() && Character.isWhitespace(run.charAt(start))) {
					start++;
				}
				if (run.codePoints().anyMatch(Character::isLetter)) {
					run = run.substring(0, start) + "[" + target + "] " + run.substring(start);
				}
				marked.append(run);
			}
			i = end;
		}
		return marked.toString();
	}

	static String error(int code, String message) {
		StringBuilder reply = new StringBuilder("{\"error\":{\"code\":").append(code).append(",\"message\":");
		appendString(reply, message);
		return reply.append("}}").toString();
	}

	static void appendString(StringBuilder json, String text) {
		json.append('"');
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		json.append('"');
	}

	/**
	 * Reads JSON text into maps, lists, strings and, for other values, their text.
	 */
	static class JsonReader {
		private final String text;
		private int position;

		JsonReader(String text) {
			this.text = text;
		}

		Object read() {
			Object value = value();
			if (skipSpace() < text.length()) {
				throw new IllegalArgumentException("Unexpected text at " + position);
			}
			return value;
		}

		private int skipSpace() {
			while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
				position++;
			}
			return position;
		}

		private char next() {
			if (skipSpace() >= text.length()) {
				throw new IllegalArgumentException("Unexpected end");
			}
			return text.charAt(position);
		}

		private void expect(char c) {
			if (next() != c) {
				throw new IllegalArgumentException("Expected '" + c + "' at " + position);
			}
			position++;
		}

		private Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				position++;
				while (next() != '}') {
					if (!map.isEmpty()) {
						expect(',');
					}
					String name = string();
					expect(':');
					map.put(name, value());
				}
				position++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				position++;
				while (next() != ']') {
					if (!list.isEmpty()) {
						expect(',');
					}
					list.add(value());
				}
				position++;
				return list;
			}
			if (c == '"') {
				return string();
			}
			int start = position;
			while (position < text.length() && ",}] \t\r\n".indexOf(text.charAt(position)) < 0) {
				position++;
			}
			if (start == position) {
				throw new IllegalArgumentException("Unexpected '" + c + "' at " + position);
			}
			return text.substring(start, position);
		}

		private String string() {
			expect('"');
			StringBuilder string = new StringBuilder();
			while (true) {
				if (position >= text.length()) {
					throw new IllegalArgumentException("Unterminated string");
				}
				char c = text.charAt(position++);
				if (c == '"') {
					return string.toString();
				}
				if (c == '\\') {
					if (position >= text.length()) {
						throw new IllegalArgumentException("Unterminated string");
					}
					char escaped = text.charAt(position++);
					switch (escaped) {
						case 'b': string.append('\b'); break;
						case 'f': string.append('\f'); break;
						case 'n': string.append('\n'); break;
						case 'r': string.append('\r'); break;
						case 't': string.append('\t'); break;
						case 'u':
							string.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
							position += 4;
							break;
						case '"': case '\\': case '/': string.append(escaped); break;
						default: throw new IllegalArgumentException("Bad escape \\" + escaped + " at " + position);
					}
				} else {
					string.append(c);
				}
			}
		}
	}
}
