/*
 * Recognises a disk-full failure by checking whether an IOException's message contains the
 * no-space text. Any other throwable, or a null message, yields false.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

import java.io.IOException;

public class ExceptionHandler {
	
	private static String NoSpaceLeftOnDevice = "No space left on device";

	public static boolean isNoSpaceLeftOnDeviceIOException(Throwable throwable) {
		if (throwable instanceof IOException) {
			if (throwable.getMessage() != null
					&& throwable.getMessage().contains(NoSpaceLeftOnDevice)) {
				return true;
			}
		}
		return false;
	}

}
