/*
 * Checked exception type with no state or behaviour of its own. Its constructors pass any message
 * and cause straight to Exception, so callers tell it apart only by its type.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

public class NetworkDisconnectedException extends Exception {
	private static final long serialVersionUID = -6474288923886724797L;

	public NetworkDisconnectedException() {
		super();
	}
	
	public NetworkDisconnectedException(String message){
		super(message);
	    }
	
	public NetworkDisconnectedException(Throwable throwable){
		super(throwable);
	    }
	
	public NetworkDisconnectedException(String message, Throwable throwable){
		super(message, throwable);
	    }
}
