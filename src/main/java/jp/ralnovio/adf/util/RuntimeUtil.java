package jp.ralnovio.adf.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * コマンドユーティリティ
 */
public class RuntimeUtil {

	/**
	 * コマンドを実行
	 * @param command
	 * @throws IOException
	 */
	public static void exec(String command) throws IOException {
		Process p = null;
		try {
			// The command string is split on whitespace with no shell, so quoting, pipes and
			// redirects are not interpreted.
			p = Runtime.getRuntime().exec(command);
			// The output and the error output are read to their end (the error output on its own
			// thread), so a command that writes more than the pipe holds does not block.
			final InputStream errorStream = p.getErrorStream();
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					drain(errorStream);
				}
			});
			errorReader.start();
			drain(p.getInputStream());
			errorReader.join();
			// Blocks until the process ends; an interrupt ends the wait early and the interrupt
			// flag is not restored.
			p.waitFor();
		} catch (InterruptedException e) {
		} finally {
			if (p != null) {
				try {
					p.getErrorStream().close();
				} catch (Exception e) {
				}
			}
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (Exception e) {
				}
			}
			if (p != null) {
				try {
					p.getOutputStream().close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	private static void drain(InputStream in) {
		byte[] buff = new byte[4096];
		try {
			while (in.read(buff) != -1) {
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Root化されているかチェックする
	 */
	public static boolean deviceRootCheck() {
			boolean bln = false;
			try {
				// Returns true whenever an "su" executable can be started, without checking what
				// it grants; only an IOException gives false.
				Process process = Runtime.getRuntime().exec("su");
				process.destroy();
				bln = true;
			} catch (IOException e) {
				bln = false;
			}
			return bln;
	}
}
