/*
 * Tree node for one database, reached through a node URL. On construction it fetches that node's
 * stats, keeps the reported node name for its label and turns each ring member into a RiakNode.
 * Buckets the user adds become its children. Errors during the fetch are printed and leave the
 * node with whatever was read before the failure.
 */
package nl.talvidor.riakadmin.panels.databasetree;

import java.io.IOException;
import java.util.Vector;

import nl.talvidor.riakadmin.objects.RiakNode;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseNode extends AbstractTreeNode {
	private static final String NODE_NAME_KEY = "nodename";
	private static final String RING_MEMBERS_KEY = "ring_members";

	private String _dbURL;
	private String _nodeName;

	private Vector<RiakNode> _riakNodes;

	
	/**
	 * The request runs before the constructor returns, so callers such as addDatabase wait for the
	 * remote node to answer.
	 */
	public DatabaseNode(final String dbURL, final AbstractTreeNode parent) {
		super(parent);
		_dbURL = dbURL;
		_riakNodes = new Vector<RiakNode>();
		
		// Contact the node and request a list of all the riak nodes.
		try {
			JSONObject jsonObject = RiakNode.getNodeStatsFromNodeURL(_dbURL);
			
			// Get the name of this node.
			if (jsonObject.has(NODE_NAME_KEY)) {
				_nodeName = jsonObject.get(NODE_NAME_KEY).toString();
			}
			
			// Get all the ring members.
			if (jsonObject.has(RING_MEMBERS_KEY)) {
				JSONArray ringMembers = jsonObject.getJSONArray(RING_MEMBERS_KEY);
				for (int i = 0;i < ringMembers.length(); i++) {
					String nodeName = ringMembers.get(i).toString();
					if (nodeName.contains("@")){
						// A member such as riak@host:9000 splits into name riak and host part
						// host:9000, which then gives host "host" and port 9000; without a colon
						// the port stays 8098.
						String[] splittedNodeName = nodeName.split("@");
						String hostnameOrIP = splittedNodeName[1];
						String portNumber = "8098";
						if (hostnameOrIP.contains(":")) {
							String[] splittedHostnameOrIP = hostnameOrIP.split(":");
							hostnameOrIP = splittedHostnameOrIP[0];
							portNumber = splittedHostnameOrIP[1];
						}
						_riakNodes.add(new RiakNode(splittedNodeName[0], hostnameOrIP, portNumber));
					} else {
						// Members without an @ sign are reported and skipped, so the node list can
						// be shorter than the ring.
						System.err.println("The node name does not contain a @-sign.");
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	public String toString() {
		if (_nodeName != null) {
			return _nodeName + " (" + _dbURL + ")";			
		}
		
		return _dbURL;
	}

	public String getDBURL() {
		return _dbURL;
	}

	public boolean getAllowsChildren() {
		return false;
	}
	
	public void addBucket(final String bucketName) {
		_childNodes.add(new BucketNode(bucketName, this));
	}
	
	public boolean containsNode(final String nodeURL) {
		return _riakNodes.contains(nodeURL);
	}

	public Vector<RiakNode> getRiakNodes() {
		return _riakNodes;
	}

}
