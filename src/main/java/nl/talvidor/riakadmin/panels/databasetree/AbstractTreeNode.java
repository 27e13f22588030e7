/*
 * Base class for the nodes of the databases tree. It implements Swing's TreeNode over a vector of
 * child nodes that subclasses fill directly. Each subclass supplies its own label and its own
 * getAllowsChildren answer.
 */
package nl.talvidor.riakadmin.panels.databasetree;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class AbstractTreeNode implements TreeNode {
	/**
	 * Protected so subclasses can append children; the order here is the order the tree shows and
	 * getIndex reports.
	 */
	protected Vector<AbstractTreeNode> _childNodes;
	private TreeNode _parent;
	
	public AbstractTreeNode(final TreeNode parent) {
		super();
		
		_childNodes = new Vector<AbstractTreeNode>();
		_parent = parent;
	}

	
	@SuppressWarnings("unchecked")
	public Enumeration children() {
		return _childNodes.elements();
	}

	
	public TreeNode getChildAt(int index) {
		return _childNodes.get(index);
	}

	
	public int getChildCount() {
		return _childNodes.size();
	}

	
	public int getIndex(TreeNode treeNode) {
		return _childNodes.indexOf(treeNode);
	}

	
	public TreeNode getParent() {
		return _parent;
	}

	
	/**
	 * A node counts as a leaf only while it has no children, whatever getAllowsChildren says.
	 */
	public boolean isLeaf() {
		if (_childNodes.size() == 0) {
			return true;
		}
		
		return false;
	}
	

	@Override
	public  abstract String toString();

}
