/*
 * A Riak client whose short-form calls carry preset request parameters: each overridden method
 * forwards to the RiakClient overload that takes a RequestMeta. Reads (fetch, fetchMeta,
 * mapReduce, stream, streamBucket, listBucket and walk) get the read parameters. Writes (delete,
 * setBucketSchema and store) get the write parameters. Calls that pass their own RequestMeta are
 * not overridden and go through unchanged.
 */
package nl.talvidor.riakadmin.objects;

import com.basho.riak.client.RiakBucketInfo;
import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakObject;
import com.basho.riak.client.request.RequestMeta;
import com.basho.riak.client.response.BucketResponse;
import com.basho.riak.client.response.FetchResponse;
import com.basho.riak.client.response.HttpResponse;
import com.basho.riak.client.response.MapReduceResponse;
import com.basho.riak.client.response.StoreResponse;
import com.basho.riak.client.response.WalkResponse;

public class RiakClientWrapper  extends RiakClient
{
	/**
	 * Both are fixed at construction and reused on every call; nothing replaces them afterwards.
	 */
	private RequestMeta _readRequestMeta;
	private RequestMeta _writeRequestMeta;
	
	public RiakClientWrapper(String url, RequestMeta readRequestParams, RequestMeta writeRequestParams)
	{
		super(url);
		
		this._readRequestMeta = readRequestParams;
		this._writeRequestMeta = writeRequestParams;
	}

	@Override
	public HttpResponse delete(String bucket, String key)
	{
		// Delete counts as a write, so it uses the same parameters as store.
		return super.delete(bucket, key, _writeRequestMeta);
	}

	@Override
	public FetchResponse fetch(String bucket, String key)
	{
		return super.fetch(bucket, key, _readRequestMeta);
	}

	@Override
	public FetchResponse fetchMeta(String bucket, String key)
	{
		return super.fetchMeta(bucket, key, _readRequestMeta);
	}

	@Override
	public MapReduceResponse mapReduce(String job)
	{
		return super.mapReduce(job, _readRequestMeta);
	}

	@Override
	public HttpResponse setBucketSchema(String bucket, RiakBucketInfo bucketInfo)
	{
		return super.setBucketSchema(bucket, bucketInfo, _writeRequestMeta);
	}

	@Override
	public StoreResponse store(RiakObject object)
	{
		return super.store(object, _writeRequestMeta);
	}

	@Override
	public FetchResponse stream(String bucket, String key)
	{
		return super.stream(bucket, key, _readRequestMeta);
	}

	@Override
	public BucketResponse streamBucket(String bucket)
	{
		return super.streamBucket(bucket, _readRequestMeta);
	}

	@Override
	public BucketResponse listBucket(String bucket)
	{
		return super.listBucket(bucket, _readRequestMeta);
	}

	@Override
	public WalkResponse walk(String bucket, String key, String walkSpec)
	{
		return super.walk(bucket, key, walkSpec, _readRequestMeta);
	}
}
