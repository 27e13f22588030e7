package nl.talvidor.riakadmin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Finds and works the program's windows the way a user would: clicks, typed text and answers to the
 * dialogs that open.
 */
public class SwingTestSupport
{
	private static final long TIMEOUT_MILLIS = 20000;
	
	/**
	 * Every component of the given type below root, in the order they were added.
	 */
	public static <T extends Component> List<T> findAll(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
		{
			found.add(type.cast(root));
		}
		if (root instanceof Container)
		{
			for (Component child : ((Container) root).getComponents())
			{
				found.addAll(findAll(child, type));
			}
		}
		return found;
	}
	
	public static <T extends Component> T find(Component root, Class<T> type)
	{
		return findAll(root, type).get(0);
	}
	
	public static AbstractButton button(Component root, String text)
	{
		for (AbstractButton button : findAll(root, AbstractButton.class))
		{
			if (text.equals(button.getText()))
			{
				return button;
			}
		}
		throw new AssertionError("No button " + text);
	}
	
	/**
	 * The status bar's text: the one label that starts with a time stamp.
	 */
	public static String statusText(Component root)
	{
		for (JLabel label : findAll(root, JLabel.class))
		{
			if (label.getText().matches("\\[\\d\\d:\\d\\d:\\d\\d\\] .*"))
			{
				return label.getText();
			}
		}
		return null;
	}
	
	/**
	 * Runs the task on the event thread and waits until it is done.
	 */
	public static void onEventThread(Runnable task) throws Exception
	{
		SwingUtilities.invokeAndWait(task);
	}
	
	/**
	 * Clicks without waiting, for buttons whose action opens a modal dialog.
	 */
	public static void clickLater(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}
	
	public static JFrame waitForFrame(String title) throws Exception
	{
		return (JFrame) waitForWindow(window -> window instanceof JFrame && title.equals(((JFrame) window).getTitle()));
	}
	
	/**
	 * Waits for the option pane that is showing, types input into it when it asks for some, and
	 * clicks the button named by option ("ok", "cancel", "yes" or "no"). Returns the pane, whose
	 * message tells what was asked or said.
	 */
	public static JOptionPane answer(String input, String option) throws Exception
	{
		JDialog dialog = (JDialog) waitForWindow(window -> window instanceof JDialog && !findAll(window, JOptionPane.class).isEmpty());
		JOptionPane pane = find(dialog, JOptionPane.class);
		onEventThread(() -> {
			if (input != null)
			{
				find(pane, JTextField.class).setText(input);
			}
			button(pane, UIManager.getString("OptionPane." + option + "ButtonText")).doClick();
		});
		// Let the action that opened the dialog run to its end.
		onEventThread(() -> {});
		return pane;
	}
	
	/**
	 * Closes every window, so each test starts from nothing.
	 */
	public static void disposeAllWindows() throws Exception
	{
		onEventThread(() -> {
			for (Window window : Window.getWindows())
			{
				window.dispose();
			}
		});
	}
	
	private static Window waitForWindow(Predicate<Window> wanted) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (System.currentTimeMillis() < end)
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && wanted.test(window))
				{
					return window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No such window showed.");
	}
}
