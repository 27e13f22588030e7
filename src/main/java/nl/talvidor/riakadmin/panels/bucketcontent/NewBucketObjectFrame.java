/*
 * Form window that creates a new object in a bucket from a typed key, content type and value. The
 * Store button builds a RiakObject on the database's client and stores it. On success it appends a
 * key and value row to the table model handed in by the caller, clears the fields and leaves the
 * window open for another entry. The model is shared with the caller, so the added row shows in
 * any table built on it.
 */
package nl.talvidor.riakadmin.panels.bucketcontent;

import com.basho.riak.client.RiakClient;
import com.basho.riak.client.RiakObject;
import com.basho.riak.client.response.StoreResponse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;

import layout.SpringUtilities;

import nl.talvidor.riakadmin.RiakAdmin;
import nl.talvidor.riakadmin.objects.RiakDatabase;

public class NewBucketObjectFrame extends JFrame{
	
	private RiakDatabase _database;
	private String _bucketName;
	/**
	 * Model of the caller's table; rows are added here only after a successful store.
	 */
	private DefaultTableModel _tableModel;

	
	public NewBucketObjectFrame(RiakAdmin riakAdmin, RiakDatabase database, String bucketName, DefaultTableModel tableModel) {
		super("New data object");
		this._database = database;
		this._bucketName = bucketName;
		this._tableModel = tableModel;
		
		// Built before pack() so the window takes the preferred size of the form.
		createGUI();		
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(riakAdmin);
		setVisible(true);
		
		
	}
	

	private void createGUI() {
		
		JPanel bucketItemPanel = new JPanel();
		BoxLayout yAxisLayout = new BoxLayout(bucketItemPanel, BoxLayout.Y_AXIS);
		bucketItemPanel.setLayout(yAxisLayout);	
		JPanel propertyPanel = new JPanel();
		SpringLayout layout = new SpringLayout();
		propertyPanel.setLayout(layout);
		
		// Bucket name.
		JLabel labelBucketName = new JLabel("Bucket");
		// Gives the label column a preferred width of 100 pixels; the height is 0 because nothing
		// is laid out yet.
		labelBucketName.setPreferredSize(new Dimension(100, labelBucketName.getHeight()));
		propertyPanel.add(labelBucketName);

		JLabel valueBucketName = new JLabel(_bucketName);
		propertyPanel.add(valueBucketName);

		// Key
		JLabel labelKey = new JLabel("Key");
		propertyPanel.add(labelKey);

		JTextField valueKey = new JTextField(10);
		propertyPanel.add(valueKey);

		JLabel labelContentType = new JLabel("Content-type");
		propertyPanel.add(labelContentType);
		
		// Every object defaults to text/plain; a successful store resets the field to it.
		final JTextField valueContentType = new JTextField("text/plain",10);
		propertyPanel.add(valueContentType);

		JLabel labelValue = new JLabel("Value");
		labelValue.setVerticalAlignment(JLabel.TOP);
		propertyPanel.add(labelValue);

		JPanel labelValuePanel = new JPanel(new BorderLayout());
		final JTextArea valueValue = new JTextArea("");
		labelValuePanel.add(valueValue, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();												
		labelValuePanel.add(buttonPanel, BorderLayout.SOUTH);				
		// The fixed size goes on the scroll pane, so the area grows as text is typed and the
		// scroll pane shows bars.
		JScrollPane valueScrollPane = new JScrollPane(valueValue);
		valueScrollPane.setPreferredSize(new Dimension(400, 300));
		propertyPanel.add(valueScrollPane);
		
		// Eight cells in label/value order fill 4 rows by 2 columns; the scroll pane is the last
		// cell, beside the Value label.
		SpringUtilities.makeCompactGrid(propertyPanel, 4, 2, 5, 5, 5, 5);
		
		JPanel wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(propertyPanel, BorderLayout.CENTER);
		
		bucketItemPanel.add(wrapperPanel);
		
		
		
		
		/*
		 * 
		 * 
		 * Save button.
		 * 
		 */		
		JButton bucketSaveButton = new JButton(new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				String key = valueKey.getText();
				String value = valueValue.getText();
				String contentType = valueContentType.getText();
				
				RiakClient riakClient = _database.getRiakClient();
				
				// The object is built locally from the typed key and value and reaches the node
				// only through the store below.
				RiakObject newRiakObject = new RiakObject(riakClient, _bucketName, key ,value);
				newRiakObject.setContentType(contentType);
				
				StoreResponse response = riakClient.store(newRiakObject);
					
				// On failure the fields keep their text, so the user can correct them and retry.
				if(response.isSuccess() == true){
					
					// Add row to table.
					Vector<String> row = new Vector<String>();
					row.add(key);
					row.add(value);				
					// The row holds only key and value; the content type is not shown in the
					// table.
					_tableModel.addRow(row);				
					
					// Reset input fields.
					valueKey.setText("");
					valueValue.setText("");
					valueContentType.setText("text/plain");				
					
					RiakAdmin.setStatusMessage("New data item succesfully stored.");					
					JOptionPane.showMessageDialog(NewBucketObjectFrame.this,"New data object successfully stored.");					
				}else{
					RiakAdmin.showErrorMessage(new Exception("Error while adding data item.", new Throwable(response.getBody())));	
				}
			}			
		});
		bucketSaveButton.setText("Store");
		bucketItemPanel.add(bucketSaveButton);
		
		
		getContentPane().add(bucketItemPanel);
	}
}
