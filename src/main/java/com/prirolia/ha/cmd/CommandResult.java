/*
 * Holds the outcome of one command run: exit value, captured stdout and stderr, and the joined
 * command text.
 */
package com.prirolia.ha.cmd;

public final class CommandResult
{
    private int exitValue = -1;
    private String stdOut = "";
    private String errorOut ="";
    private String command ="";
    
    public CommandResult(int exitValue, String stdOut, String errorOut, String command){
    	this.exitValue = exitValue;
        // Null stdout, stderr or command are stored as empty strings, so the getters never return
        // null.
        this.stdOut = stdOut == null ? "": stdOut;
        this.errorOut = errorOut == null ? "": errorOut;
        this.command = command == null ? "": command;
    }

	public int getExitValue() {
		return exitValue;
	}

	public String getStdOut() {
		return stdOut;
	}

	public String getErrorOut() {
		return errorOut;
	}

	public boolean isSuccess() {
		// Only exit value 0 counts as success; the -999 that CommandExecutor returns on timeout or
		// launch failure is a failure.
		if(exitValue == 0){
			return true;
		} 
		return false;
	}

	public String getCommand() {
		return command;
	}
    
}
