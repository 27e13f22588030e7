package nl.talvidor.riakadmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the Riak stand-in from stubs/ as a child process on a loopback port, for the tests.
 */
public class RiakStubProcess
{
	private final Process _process;
	private final int _port;
	
	/**
	 * Starts a node on the given port and returns once it listens; without ring members the node
	 * is its ring's only member.
	 */
	public RiakStubProcess(int port, String... ringMembers) throws IOException
	{
		_port = port;
		
		List<String> command = new ArrayList<String>(Arrays.asList(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/RiakStub.java", Integer.toString(port)));
		command.addAll(Arrays.asList(ringMembers));
		_process = new ProcessBuilder(command).redirectErrorStream(true).start();
		
		// The first line says the node listens; the request lines after it are read and dropped.
		BufferedReader output = new BufferedReader(new InputStreamReader(_process.getInputStream()));
		String firstLine = output.readLine();
		if (firstLine == null || !firstLine.contains("listening"))
		{
			_process.destroy();
			throw new IOException("The Riak stand-in did not start: " + firstLine);
		}
		Thread drain = new Thread(() -> output.lines().count());
		drain.setDaemon(true);
		drain.start();
	}
	
	public static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}
	
	public String getURL()
	{
		return "http://127.0.0.1:" + _port + "/riak";
	}
	
	public void stop()
	{
		_process.destroy();
	}
}
