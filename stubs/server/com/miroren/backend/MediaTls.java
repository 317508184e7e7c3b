package com.miroren.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the HTTPS side of the media server: the chat screen uploads its pictures and
 * voice clips to https://media.example/upload.php (IMHttpHelper). A TLS listener on
 * backendIp:443 with a certificate for media.example, made once per run with the JDK's keytool,
 * hands each connection, decrypted, to the stand-in's plain port 80, where upload.php and
 * get.php answer. The JVM that runs the stand-in trusts this certificate (the host's part, as
 * the hosts file is); nothing in the app is changed.
 */
public class MediaTls {

	public static final String HOST = "media.example";
	private static final char[] PASS = "standin".toCharArray();

	private static boolean sStarted;

	/** Starts the listener once per JVM and makes HTTPS connections of this JVM trust it. */
	public static synchronized void start() {
		// The forwarder is JVM-wide: a second Robolectric sandbox finds it running.
		if (sStarted || System.getProperties().containsKey(HOST)) {
			return;
		}
		try {
			KeyStore keys = makeKeys();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASS);
			SSLContext server = SSLContext.getInstance("TLS");
			server.init(kmf.getKeyManagers(), null, null);

			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			Certificate cert = keys.getCertificate("media");
			trusted.setCertificateEntry("media", cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

			String ip = System.getProperty("backend.ip", "127.0.0.1");
			SSLServerSocketFactory factory = server.getServerSocketFactory();
			ServerSocket listener = factory.createServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(ip, 443));
			Thread accept = new Thread(() -> serve(listener, ip), "media-tls");
			accept.setDaemon(true);
			accept.start();
			sStarted = true;
			System.getProperties().put(HOST, "started");
		} catch (Exception e) {
			throw new IllegalStateException("media TLS stand-in cannot start", e);
		}
	}

	private static KeyStore makeKeys() throws Exception {
		File file = File.createTempFile("media-standin", ".p12");
		file.delete();
		file.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "media", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
				"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASS),
				"-keypass", new String(PASS)).redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, PASS);
		}
		return keys;
	}

	private static void serve(ServerSocket listener, String ip) {
		while (true) {
			try {
				Socket tls = listener.accept();
				Socket plain = new Socket(InetAddress.getByName(ip), 80);
				pump(tls.getInputStream(), plain.getOutputStream(), plain, tls);
				pump(plain.getInputStream(), tls.getOutputStream(), tls, plain);
			} catch (IOException e) {
				// one failed connection; keep accepting
			}
		}
	}

	/** Copies one direction of a connection until it ends, then closes the other side's output. */
	private static void pump(InputStream in, OutputStream out, Socket to, Socket from) {
		Thread thread = new Thread(() -> {
			byte[] buf = new byte[8192];
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					out.flush();
				}
			} catch (IOException e) {
				// the connection ended
			} finally {
				try {
					to.close();
					from.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}, "media-tls-pump");
		thread.setDaemon(true);
		thread.start();
	}
}
