/*
 * Builds the panel that lets the user add databases and buckets to a tree and shows details for
 * the selected node in the application's data panel. The add buttons change the tree nodes and
 * then reload the model. The selection listener reads the selected node and builds either a bucket
 * content view or one stats tab per Riak node. It also records the node, so the add-bucket button
 * is enabled only while a database is selected.
 */
package nl.talvidor.riakadmin.panels.databasetree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.objects.RiakDatabase;
import nl.talvidor.riakadmin.objects.RiakNode;
import nl.talvidor.riakadmin.panels.bucketcontent.BucketContentPanel;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class TreePanel extends JPanel {
	private RiakAdmin _riakAdmin;
	private RootNode _databasesRootNode;
	private JButton _addBucketButton;
	/**
	 * Last node reported by the selection listener, or null when nothing is selected; the
	 * add-bucket action reads it.
	 */
	private AbstractTreeNode _selectedNode;

	private TreeModel _databasesTreeModel;

	public TreePanel(final RiakAdmin riakAdmin) {
		_riakAdmin = riakAdmin;
		
		createGUI();
	}

	private void createGUI() {
		setLayout(new BorderLayout());
		
		// Create the button panel.
		JPanel buttonPanel = new JPanel();
		JButton addDatabaseButton = new JButton(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String dbURL = JOptionPane.showInputDialog("Please input the URL of one node of the database.", "http://192.168.117.129:8098/riak");
				if (dbURL == null) {
					return;
				}
				// Cancelling the dialog returns null and adds nothing; otherwise the new
				// DatabaseNode contacts the database before the tree is reloaded to show it.
				_databasesRootNode.addDatabase(dbURL);
				_databasesTreeModel.updateTree();
			}
		});
		addDatabaseButton.setText("Add database");
		buttonPanel.add(addDatabaseButton);

		_addBucketButton = new JButton(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String bucketName = JOptionPane.showInputDialog("Please input the name of the bucket.");
				
				// Checks the selection again even though the button is only enabled for a database
				// node, and ignores a cancelled dialog.
				if (bucketName != null && _selectedNode instanceof DatabaseNode) {
					DatabaseNode dbNode = (DatabaseNode) _selectedNode;
					dbNode.addBucket(bucketName);
					_databasesTreeModel.updateTree();
				}
			}
		});
		_addBucketButton.setText("Add bucket");
		// Starts disabled because nothing is selected yet; updateNodeSelection toggles it.
		_addBucketButton.setEnabled(false);
		buttonPanel.add(_addBucketButton);
		
		// Create the tree panel.
		JPanel treePanel = new JPanel(new BorderLayout());

		// The root and the model must exist before the JTree is built on them and before either
		// button is clicked, since both actions use these fields.
		_databasesRootNode = new RootNode();
		_databasesTreeModel = new TreeModel(_databasesRootNode);
		JTree databaseTree = new JTree(_databasesTreeModel);
		databaseTree.addTreeSelectionListener(new DatabasesTreeSelectionListener());
		databaseTree.setBorder(BorderFactory.createLineBorder(databaseTree.getBackground(), 5)); // Create an empty border around the tree.
		treePanel.add(new JScrollPane(databaseTree), BorderLayout.CENTER);
		
		add(buttonPanel, BorderLayout.NORTH);
		add(treePanel, BorderLayout.CENTER);
	}

	private class DatabasesTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			// The lead path is null when the selection is cleared, e.g. when the tree reloads;
			// getPath would then give the path that was removed.
			TreePath path = e.getNewLeadSelectionPath();

			if (path != null) {
				// Every node in this tree extends AbstractTreeNode, so the cast holds.
				AbstractTreeNode node = (AbstractTreeNode) path.getLastPathComponent();
				
				if (node instanceof BucketNode) {
					BucketNode bucketNode = (BucketNode) node;
					// Buckets are only added through DatabaseNode.addBucket, so in this tree a
					// bucket's parent is always a database node.
					DatabaseNode dbNode = (DatabaseNode) node.getParent();
					_riakAdmin.setDataPanelContent(new BucketContentPanel(_riakAdmin, new RiakDatabase(dbNode.getDBURL()), bucketNode.getBucketName()));
				} else if (node instanceof DatabaseNode) {
					try {
						// Get stats of all the nodes.
						DatabaseNode databaseNode = (DatabaseNode) node;
						Vector<RiakNode> riakNodes = databaseNode.getRiakNodes();
						
						// For each node create a tab.
						JTabbedPane tabbedPane = new JTabbedPane();
						// One tab per ring member read when the database node was created; an
						// exception from any getStats call ends the loop, clears the data panel
						// and shows the error.
						for (RiakNode riakNode : riakNodes) {
							JPanel propertyPanel = new JPanel();
							JSONObject jsonObject = riakNode.getStats();
							
							Vector<Vector<String>> rowData = new Vector<Vector<String>>();
							
							// Each stats field becomes one Property/Value row, with its value
							// turned into text.
							for (String fieldName : JSONObject.getNames(jsonObject)) {
								Vector<String> rowValues = new Vector<String>();
								rowValues.add(fieldName);
								rowValues.add(jsonObject.get(fieldName).toString());
								
								rowData.add(rowValues);
							}
							
							Vector<String> columnNames = new Vector<String>();
							columnNames.add("Property");
							columnNames.add("Value");
							
							JTable databaseStatsTable = new JTable(rowData, columnNames) {
							    // The rows only display the stats, so no cell can be edited.
							    public boolean isCellEditable(int rowIndex, int vColIndex) {
							        return false;
							    }
							};
			
							// Add the property panel as a tab.
							JPanel panel = new JPanel(new BorderLayout());
							JLabel panelLabel = new JLabel("Properties of node at " + riakNode.getName());
							panelLabel.setFont(panelLabel.getFont().deriveFont(Font.BOLD));
							// Keeps the label's natural width but fixes its height at 30 pixels.
							panelLabel.setPreferredSize(new Dimension(panelLabel.getPreferredSize().width, 30));
							
							panel.add(panelLabel, BorderLayout.NORTH);
							panel.add(new JScrollPane(databaseStatsTable), BorderLayout.CENTER);
							panel.setBorder(BorderFactory.createLineBorder(panel.getBackground(), 10));  // Create an empty border around the panel.
							tabbedPane.addTab(riakNode.getName(), panel);
						}
						
						tabbedPane.setBorder(BorderFactory.createLineBorder(tabbedPane.getBackground(), 5));
						
						_riakAdmin.setDataPanelContent(tabbedPane);
					} catch (HttpException e2) {
						_riakAdmin.clearDataPanel();
						RiakAdmin.showErrorMessage(e2);
					} catch (JSONException e2) {
						_riakAdmin.clearDataPanel();
						RiakAdmin.showErrorMessage(e2);
					} catch (IOException e2) {
						_riakAdmin.clearDataPanel();
						RiakAdmin.showErrorMessage(e2);
					}
				} else {
					// When the root is selected, the data panel is emptied.
					_riakAdmin.clearDataPanel();
				}
				
				// Runs for every selection, including failed loads, so the button state follows
				// the tree.
				updateNodeSelection(node);
			} else {
				updateNodeSelection(null);
			}
		}


	}

	
	/**
	 * Stores the selection and enables the add-bucket button only when it is a database node; null
	 * disables it.
	 */
	private void updateNodeSelection(AbstractTreeNode selectedNode) {
		_selectedNode = selectedNode;
		
		if (_selectedNode instanceof DatabaseNode) {
			_addBucketButton.setEnabled(true);
		} else {
			_addBucketButton.setEnabled(false);
		}
	}
}
