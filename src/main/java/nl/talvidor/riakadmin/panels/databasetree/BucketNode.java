/*
 * Leaf tree node for one bucket, labelled with the bucket name; the tree panel reads its parent to
 * find the database.
 */
package nl.talvidor.riakadmin.panels.databasetree;

public class BucketNode extends AbstractTreeNode {
	private String _bucketName;
	
	public BucketNode(final String bucketName, final AbstractTreeNode parent) {
		super(parent);

		_bucketName = bucketName;
	}

	public String getBucketName() {
		return _bucketName;
	}
	
	@Override
	public String toString() {
		return _bucketName;
	}
	
	public boolean getAllowsChildren() {
		return false;
	}
}
