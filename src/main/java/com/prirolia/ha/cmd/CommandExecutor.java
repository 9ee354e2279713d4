package com.prirolia.ha.cmd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

/**
 * 用于执行操作系统命令的工具类。
 *
 */
public final class CommandExecutor
{

	private static Logger logger = Logger.getLogger(CommandExecutor.class);

	private static final int DEFAULT_WAIT = 50;

	private static final int DEFAULT_TIMEOUT = 1000 * 10;

	private CommandExecutor()
	{

	}

    
	/**
	 * 以给定命令执行参数列表执行给定命令。如果给出的超时毫秒数小于100，
	 * 则使用1000毫秒作为超时值。
	 * 
	 * @param command 命令参数列表
	 * @param timeout 超时毫秒数
	 * @return 执行命令的结果
	 */
	public static CommandResult executeCommand(String[] command, int timeout)
	{
		Process process = null;
		boolean isOK = false;
		// Timeouts below 100 ms become 1000 ms; for example, 50 becomes 1000.
		timeout = timeout < 100 ? 1000 : timeout;
		int exitValue = -999;
		String stdout = "";
		String errorMsg = "";
		String cmd = joinCommand(command);

		try
		{
			process = Runtime.getRuntime().exec(command); // $codepro.audit.disable
												// specifyExceptionsInThrows
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			
			// When the process cannot start, the result carries exit value -999 and empty output.
			return new CommandResult(exitValue, "", "", cmd);
		}

		// stdout and stderr are read while the process runs, so a large output cannot fill the
		// pipe and block the process.
		final InputStream out = process.getInputStream();
		final InputStream err = process.getErrorStream();
		FutureTask<String> outTask = new FutureTask<String>(() -> readLineStream(out, true));
		FutureTask<String> errTask = new FutureTask<String>(() -> readLineStream(err, true));
		new Thread(outTask).start();
		new Thread(errTask).start();

		// Each poll that finds the process still running subtracts 50 ms. A 1000 ms timeout
		// therefore allows 21 polls (1000, 950, …, 0) before giving up.
		while (!isOK && timeout > -1)
		{
			try
			{
				// exitValue() throws while the process is still running. That exception drives the
				// retry branch below.
				exitValue = process.exitValue();
				isOK = true;
			}
			catch (Exception ex)
			{
				// process still running, wait and retry
                try{
                        Thread.sleep(DEFAULT_WAIT);
                }catch(Exception inex){}
                timeout -= DEFAULT_WAIT;
			}
		}

		// The output is taken once the process exits. On timeout, stdout and stderr stay empty
		// and the exit value stays -999.
		if (isOK)
		{
			try
			{
				stdout = outTask.get();
				errorMsg = errTask.get();
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage());
			}
		}

		// This ends the process if it is still running after the timeout.
		process.destroy(); // $codepro.audit.disable houseKeepingReference

		return new CommandResult(exitValue, stdout, errorMsg, cmd);

	}

	/**
	 * 以给定命令参数列表执行给定命令。
	 * 
	 * @param command 命令参数列表
	 * @return 执行命令的结果
	 */
	public static CommandResult executeCommand(String[] command)
	{
		return executeCommand(command, DEFAULT_TIMEOUT);
	}

	/**
	 * 通过 /bin/bash -c 执行给定命令。
	 * @param exCommand 命令
	 * @param timeout 超时毫秒
	 * @return 执行命令的结果
	 */
    public static CommandResult executeBashCommand(String exCommand, int timeout){
		List<String> cmd = new ArrayList<String>();
		cmd.add("/bin/bash");
		cmd.add("-c");
		// The whole command is one argument, so bash parses pipes, quoting and redirection.
		cmd.add(exCommand);

		return executeCommand(cmd.toArray(new String[0]), timeout);
	}

	public static CommandResult executeBashCommand(String command){
	  return executeBashCommand(command, DEFAULT_TIMEOUT);  
	}

	public static String readLineStream(InputStream is, boolean closeInputStream)
	{
		BufferedReader br = null;
		String line = null;
		StringBuffer tmp = new StringBuffer();
		try
		{
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null)
			{
				tmp.append(line);
				tmp.append('\n');
			}
		}
		catch (Exception ex)
		{
			// ignore
		}
		finally
		{
			try
			{
				br.close();
			}
			catch (Exception ex)
			{
				// ignore
			}

            if(closeInputStream){
			try
			{
				is.close();
			}
			catch (Exception ex)
			{
				// ignore
			}
            }
		}

		if (tmp.length() > 0)
		{
			// This strips the final newline, so "a\nb\n" becomes "a\nb".
			tmp.setLength(tmp.length() - 1); // 去掉最后一个\n
		}
		return tmp.toString();
	}

	private static String joinCommand(String[] commands)
	{
		if (commands == null || commands.length < 1)
		{
			return "";
		}

		StringBuffer sb = new StringBuffer(128);
		for (String command : commands)
		{
			sb.append(command).append(" ");
		}

		return sb.toString();
	}
}
