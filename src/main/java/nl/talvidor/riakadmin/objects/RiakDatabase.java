/*
 * Holds a node's base URL together with a single RiakClient built from it at construction. Callers
 * reach the database through getRiakClient, so they all share that one client.
 */
package nl.talvidor.riakadmin.objects;

import com.basho.riak.client.RiakClient;

public class RiakDatabase 
{
	// Riak request values
	private static final int REQUEST_META_W = 2;
	private static final int REQUEST_META_DW = 2;
	private static final int REQUEST_META_R = 1;
	
	private String _url;
	private RiakClient _riakClient;
	
	public RiakDatabase(String url)
	{
		_url = url;
		_riakClient = new RiakClient(_url);
	}

	public String getURL()
	{
		return _url;
	}

	public RiakClient getRiakClient()
	{
		return _riakClient;
	}
}
