/*
 * Simple holder pairing a numeric result code with an optional message.
 */
package unnamed;

public final class ResultStatus{

	public int code;
	
	public String message = null;
	
	public ResultStatus(int code, String msg){
		this.message = msg;
		this.code = code;
	}

}
