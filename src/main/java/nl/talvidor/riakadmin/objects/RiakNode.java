package nl.talvidor.riakadmin.objects;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One node, shown in the tree as "dbName@address".
 */
public class RiakNode
{
	private final String _dbName;
	private String _nodeAddress;
	private String _portNumber;
	
	public RiakNode(String dbName, String nodeAddress, String portNumber)
	{
		this._dbName = dbName;
		this._nodeAddress = nodeAddress;
		this._portNumber = portNumber;
	}
	
	public JSONObject getStats() throws HttpException, IOException, JSONException
	{
		return getNodeStatsFromHostnameOrIP(_nodeAddress, _portNumber);
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	public static JSONObject getNodeStatsFromHostnameOrIP(String nodeHostnameOrIP, String portNumber) throws HttpException, IOException, JSONException
	{
		return getNodeStats("http://" + nodeHostnameOrIP + ":" + portNumber + "/stats");
	}
	
	public static JSONObject getNodeStats(String nodeStatsURL) throws HttpException, IOException, JSONException
	{
		// A new connection manager and client for every call; nothing is pooled or reused between
		// stats requests, so both are released when the call ends.
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpClient http = new HttpClient(connectionManager);
		GetMethod get = new GetMethod(nodeStatsURL);
		try
		{
			http.executeMethod(get);
			// The HTTP status is not checked, so a non-JSON error body surfaces as a JSONException.
			return new JSONObject(get.getResponseBodyAsString());
		}
		finally
		{
			get.releaseConnection();
			connectionManager.shutdown();
		}
	}
	
	public static JSONObject getNodeStatsFromNodeURL(String nodeURL) throws HttpException, IOException, JSONException
	{
		// Only the "riak" path segment at the end becomes "stats"; a host such as riak1 keeps its name.
		return getNodeStats(nodeURL.replaceFirst("/riak/?$", "/stats"));
	}
	
	public String getName()
	{
		return this._dbName + "@" + this._nodeAddress;
	}
}
