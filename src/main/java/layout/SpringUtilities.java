package layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for containers that use a SpringLayout.
 */
public class SpringUtilities
{
	/**
	 * Lays out the first rows * cols children of parent, row by row, as a grid: each column as wide
	 * as its widest cell, each row as tall as its tallest, starting at (initialX, initialY) with
	 * xPad and yPad between the cells. The parent is made just large enough to hold the grid.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		
		parentConstraints.setConstraint(SpringLayout.EAST, layOutLines(parent, cols, rows, initialX, xPad, true));
		parentConstraints.setConstraint(SpringLayout.SOUTH, layOutLines(parent, rows, cols, initialY, yPad, false));
	}
	
	/**
	 * Places the columns (or the rows) of the grid one after the other and returns where the last
	 * one ends, padding included.
	 */
	private static Spring layOutLines(Container parent, int lines, int cells, int initial, int pad, boolean columns)
	{
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring position = Spring.constant(initial);
		
		for (int line = 0; line < lines; line++)
		{
			// The line is as wide (or as tall) as its largest cell.
			Spring size = Spring.constant(0);
			for (int cell = 0; cell < cells; cell++)
			{
				SpringLayout.Constraints constraints = layout.getConstraints(getCell(parent, line, cell, lines, cells, columns));
				size = Spring.max(size, columns ? constraints.getWidth() : constraints.getHeight());
			}
			
			for (int cell = 0; cell < cells; cell++)
			{
				SpringLayout.Constraints constraints = layout.getConstraints(getCell(parent, line, cell, lines, cells, columns));
				if (columns)
				{
					constraints.setX(position);
					constraints.setWidth(size);
				}
				else
				{
					constraints.setY(position);
					constraints.setHeight(size);
				}
			}
			
			position = Spring.sum(position, Spring.sum(size, Spring.constant(pad)));
		}
		
		return position;
	}
	
	private static Component getCell(Container parent, int line, int cell, int lines, int cells, boolean columns)
	{
		// Children are added row by row: for a column the cell counts rows, for a row it counts columns.
		return columns ? parent.getComponent(cell * lines + line) : parent.getComponent(line * cells + cell);
	}
}
