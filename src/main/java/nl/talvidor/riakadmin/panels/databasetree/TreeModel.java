/*
 * Swing tree model over the root node; updateTree reloads it so that added nodes appear.
 */
package nl.talvidor.riakadmin.panels.databasetree;

import javax.swing.tree.DefaultTreeModel;

public class TreeModel extends DefaultTreeModel {
	public TreeModel(final RootNode rootNode) {
		super(rootNode);
	}

	
	public void updateTree() {
		reload();
	}



}
