package au.com.velvaza.vti;

/**
 * Outcome of a poll directory exit: return code, message and behaviour bits. A non-zero return
 * code fails the file unless the behaviour says otherwise. Each behaviour bit forces one setting
 * off or on; where both bits of a setting are given, the "off" bit wins:
 * <pre>
 *   setting                        off     on
 *   file failed                    0x10    0x80
 *   log the message                0x1     0x20
 *   log the return code            0x2     0x40
 *   run the system command         0x200   0x800
 *   log the system command output  0x400   0x1000
 *   roll back the transaction      0x4     0x2000
 *   stop polling                   0x8     0x100
 * </pre>
 * Without a bit the defaults are: failed on a non-zero return code; message and return code
 * logged if failed or if incoming files are logged; system command run unless failed; command
 * output logged if incoming files are logged; rolled back if failed; polling stopped if failed
 * and the directory stops polling on error.
 */
public class VtiPollDirectoryExitResult {
	private int behaviour;
	private String message;
	private int returnCode;

	public VtiPollDirectoryExitResult(int returnCode,String message,int behaviour) {
		this.returnCode = returnCode;
		this.message = message;
		this.behaviour = behaviour;
	}

	public final int getBehaviour() {
		return behaviour;
	}

	public final String getMessage() {
		return message;
	}

	public final int getReturnCode() {
		return returnCode;
	}
}
