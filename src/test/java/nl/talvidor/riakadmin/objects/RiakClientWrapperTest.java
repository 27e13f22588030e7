package nl.talvidor.riakadmin.objects;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.basho.riak.client.RiakBucketInfo;
import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakObject;
import com.basho.riak.client.request.RequestMeta;
import com.basho.riak.client.response.HttpResponse;

import nl.talvidor.riakadmin.RiakStubProcess;

public class RiakClientWrapperTest
{
	private static final String BUCKET = "wrapped";
	private static final int REFUSED = 400;
	
	private static RiakStubProcess _node;
	
	@BeforeClass
	public static void startNode() throws Exception
	{
		_node = new RiakStubProcess(RiakStubProcess.freePort());
	}
	
	@AfterClass
	public static void stopNode()
	{
		_node.stop();
	}
	
	/**
	 * The status of every short-form read: fetch, fetchMeta, listBucket, stream, streamBucket and walk.
	 */
	private static List<Integer> readStatuses(RiakClient client)
	{
		HttpResponse stream = client.stream(BUCKET, "apple");
		stream.close();
		HttpResponse streamBucket = client.streamBucket(BUCKET);
		streamBucket.close();
		return Arrays.asList(client.fetch(BUCKET, "apple").getStatusCode(), client.fetchMeta(BUCKET, "apple").getStatusCode(),
			client.listBucket(BUCKET).getStatusCode(), stream.getStatusCode(), streamBucket.getStatusCode(),
			client.walk(BUCKET, "apple", "_,_,1").getStatusCode());
	}
	
	/**
	 * The status of every short-form write: store, setBucketSchema and delete.
	 */
	private static List<Integer> writeStatuses(RiakClient client)
	{
		return Arrays.asList(client.store(new RiakObject(BUCKET, "pear", "green")).getStatusCode(),
			client.setBucketSchema(BUCKET, new RiakBucketInfo()).getStatusCode(), client.delete(BUCKET, "pear").getStatusCode());
	}
	
	@Test
	public void wrapperSendsItsReadParametersWithReadsAndItsWriteParametersWithWrites()
	{
		// The node refuses an r, w or dw above the bucket's n_val of 3, as Riak does.
		RiakClient plainClient = new RiakClient(_node.getURL());
		plainClient.store(new RiakObject(BUCKET, "apple", "red"));
		RiakClient readsTooHigh = new RiakClientWrapper(_node.getURL(), RequestMeta.readParams(4), RequestMeta.writeParams(1, 1));
		RiakClient writesTooHigh = new RiakClientWrapper(_node.getURL(), RequestMeta.readParams(1), RequestMeta.writeParams(4, 4));
		
		assertFalse(readStatuses(plainClient).contains(REFUSED));
		assertFalse(writeStatuses(plainClient).contains(REFUSED));
		assertEquals(Arrays.asList(REFUSED, REFUSED, REFUSED, REFUSED, REFUSED, REFUSED), readStatuses(readsTooHigh));
		assertFalse(writeStatuses(readsTooHigh).contains(REFUSED));
		assertFalse(readStatuses(writesTooHigh).contains(REFUSED));
		assertEquals(Arrays.asList(REFUSED, REFUSED, REFUSED), writeStatuses(writesTooHigh));
	}
}
