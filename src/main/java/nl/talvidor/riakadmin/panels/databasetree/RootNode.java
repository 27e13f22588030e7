/*
 * Top node that holds one DatabaseNode per URL the user adds and is labelled with fixed text.
 */
package nl.talvidor.riakadmin.panels.databasetree;

/**
 * The root of the databases tree.
 */
public class RootNode extends AbstractTreeNode {

	public RootNode() {
		super(null);
	}
	
	public boolean getAllowsChildren() {
		return true;
	}
	
	public String toString() {
		return "Databases";
	}

	
	public void addDatabase(String dbURL) {
		_childNodes.add(new DatabaseNode(dbURL, this));
	}

}
