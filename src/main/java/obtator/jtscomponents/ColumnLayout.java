package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

import obtator.jutils.StringUtils;

/**
 * Arranges components in one or more columns. By default, this class uses two columns but a different
 * number of columns can be defined by using the constructors that take a column count.
 * <ol>
 *  <li>each column is sized to fit its widest component
 *  <li>components are given the width of their column unless they ask for their preferred width
 *  <li>the height of each row is based upon the largest preferred component
 * </ol>
 * Components are added in row order and every <code>columns</code> components form a new row.
 * <p>
 *
 * When creating a column layout you can optionally specify the gap between columns and the gap between rows. Different gaps
 * for each column can also be specified if desired.
 */

public class ColumnLayout implements LayoutManager {

   /**
    * specifies the default number of columns
    */
   private static final int DEFAULT_COLUMN_COUNT = 2;

   /**
    * specifies the default gap between rows
    */
   public static final int DEFAULT_ROW_GAP = 4;

   /**
    * specifies the default gap between columns
    */
   public static final int DEFAULT_COLUMN_GAP = 10;

   // dummy component used when there are less components than columns
   private static final Component EMPTY_SLOT = Box.createRigidArea( new Dimension( 1, 1 ) );
   
   // specifies the JComponent client property used to identify components that keep their preferred widths
   public static final String USE_PREF_WIDTH_PROPERTY = "USE_PREF_WIDTH_PROPERTY";

   /**
    * Must be at least 1. The constructor sizes arrays with it and every row loop steps by it, so 0
    * never advances and a negative count fails.
    */
   private final int columns;     // the number of columns to display.
   private final boolean equalWidth; // whether only visible components count toward a column's width
   private final boolean fillRows;   // whether rows without visible components are left out

   private boolean trailingGap;   // whether left out rows still count toward the preferred height
   private final int[] columnGaps; // specifies a gap for each column
   private int rowGap = DEFAULT_ROW_GAP;
   private boolean useAlignment; // indicates whether to use alignmentY to vertically offset
   private boolean stretchComponents; // indicates whether to stretch components horizontally

   
   public int getColumns() {
      return columns;
   }

   /**
    * Enables stretch for all the components except the last element in the column
    */
   public void enableStretch() {
      this.stretchComponents = true;
   }

   public void setRowGap( int rowGap) {
      this.rowGap = rowGap;
   }

   public void setColumnGap( int column, int columnGap) {
      // column must be within 0 to columns - 1. The new gap applies from the next layout pass; the
      // container is not revalidated here.
      this.columnGaps[ column] = columnGap;
   }

   public void setUseAlignment( boolean useAlignment) {
      this.useAlignment = useAlignment;
   }

   public boolean getTrailingGap() {
      return trailingGap;
   }

   public void setTrailingGap(boolean gapped) {
      this.trailingGap = gapped;
   }

   public ColumnLayout() {
      this( DEFAULT_COLUMN_COUNT);
   }

   public ColumnLayout( int columns) {
      this( columns, false);
   }

   public ColumnLayout( int columns, int _columnGap, int _rowGap) {
      this( columns, false, _columnGap, _rowGap);
   }

   public ColumnLayout( boolean equalWidth) {
      this( DEFAULT_COLUMN_COUNT, equalWidth);
   }

   public ColumnLayout( boolean equalWidth, boolean fillRows) {
      this( DEFAULT_COLUMN_COUNT, equalWidth, fillRows, DEFAULT_COLUMN_GAP, DEFAULT_ROW_GAP);
   }

   public ColumnLayout( int columns, boolean equalWidth) {
      this( columns, equalWidth, DEFAULT_COLUMN_GAP, DEFAULT_ROW_GAP);
   }

   public ColumnLayout( int _columns, boolean equalWidth, int columnGap, int rowGap) {
      // This constructor ties fillRows to equalWidth, so asking for equal widths also drops rows
      // without visible components.
      this( _columns, equalWidth, equalWidth, columnGap, rowGap);
   }

   public ColumnLayout( int _columns, boolean equalWidth, boolean fillRows, int _columnGap, int rowGap) {
      columns = _columns; // save the number of columns
      this.equalWidth = equalWidth;
      this.fillRows = fillRows;
      this.rowGap = rowGap;
      // every column starts with the same gap
      columnGaps = new int[ columns];
      for (int i = 0; i < columns; i++) {
         columnGaps[i] = _columnGap;
      }
   }

   /**
    * Components are read from the parent on every pass, so nothing is recorded on add or remove.
    */
   @Override
   public void addLayoutComponent( String name, Component comp) {
   }

   @Override
   public void removeLayoutComponent( Component comp) {
   }

   // returns the maximum height of all the components in the specified array.
   private static int maxHeight( Dimension[] sizes) {
      // get the height of the first component, then examine the
      // heights of the remaining components in turn.
      int height = sizes[ 0].height; // size of first component
      // Reading sizes[0] needs a non-empty array. Callers pass one entry per column.
      for (int i = 1; i < sizes.length; i++) {
         height = Math.max( height, sizes[ i].height);
      }
      return height;
   }

   /**
    * returns width of column in container.
    * <p>
    * @param parent container that will be viewed in this layout.
    * @param column  the column number to return the width of
    * @return        the width of the requested column
    */
   protected int columnWidth( Container parent, int column) {
      int width = 0;
      // iterate through the container components and compute the maximum width
      for (int index = column; index < parent.getComponentCount(); index += columns) {
         Component comp = componentAt( parent, index);

         // components that ask for it are left out of the width calculation
         if (comp instanceof PreferWidth && ((PreferWidth) comp).isIndicatorVisible()) {
            continue;
         }

         // only visible components count when equalWidth is set
         if (equalWidth) {
            if (comp.isVisible()) {
               final int preferredWidth = comp.getPreferredSize().width;
               width = Math.max( width, preferredWidth);
            }
         } else {
            // else include the width
            final int preferredWidth = comp.getPreferredSize().width;
            width = Math.max( width, preferredWidth);
         }

      }
      // A column with nothing counted reports 0. Components with USE_PREF_WIDTH_PROPERTY set still
      // count here.
      return (width);
   }

   // returns the component at the index, or a placeholder when the index is out of range
   private static Component componentAt( Container parent, int index) {
      // The shared EMPTY_SLOT pads a short last row. For example, 5 components in 2 columns leave
      // index 5 empty. It adds at most 1 pixel of height.
      return (index < 0) ? EMPTY_SLOT : (index < parent.getComponentCount()) ?
              parent.getComponent( index) : EMPTY_SLOT;
   }

   /**
    * determine the preferred layout size of the container, which includes *all* columns.
    *
    * @param parent the parent container to operate on
    * @return       the preferred size of the parent (panel).
    */
   @Override
   public Dimension preferredLayoutSize( Container parent) {
      int preferredHeight = 0;             // the height of the panel

      // compute the height of the container
      int fieldCount = parent.getComponentCount();
      boolean addRowGap = false;

      // iterate through the container one row at a time
      for (int index = 0; index < fieldCount; index += columns) {
         int preferedRowHeight = 0; // preferred row height
         boolean visibleRow = false; // is any component visible?

         // get the current row max preferred height
         for (int c = 0; c < columns; c++) {
            Component comp = componentAt( parent, index + c);

            // Visibility here is plain isVisible(). The padding slot counts as visible, so a short
            // last row is never left out.
            if (!visibleRow) {
               visibleRow = comp.isVisible() ? true : false;
            }
            // Hidden components still set the row height.
            preferedRowHeight = Math.max( preferedRowHeight, comp.getPreferredSize().height);
         }

         // hidden rows are left out when fillRows is set, unless a trailing gap is wanted
         if (fillRows && !visibleRow && !trailingGap) {
            continue;
         }

         // add a row gap before every row except the first one
         if (addRowGap) {
            preferredHeight += rowGap;
         }
         // Example: rows of 20 and 30 pixels with rowGap 4 give 20 + 4 + 30 = 54 before insets.
         preferredHeight += preferedRowHeight;
         addRowGap = true;
      }
      // compute the width of the container based on all of its columns
      int preferredWidth = 0;
      Insets insets = parent.getInsets();
      // compute sum of the preferred width of each column assigned to the container
      for (int c = 0; c < columns; c++) {
         // Gap c is counted in front of column c, so columnGaps[0] never adds width. For example,
         // widths 50 and 80 with gaps of 10 give 140.
         preferredWidth = c > 0 ? preferredWidth + columnGaps[ c] : preferredWidth;

         // add the width of the column
         preferredWidth += columnWidth( parent, c);
      }

      // return the size of the container
      return (new Dimension( insets.left + preferredWidth + insets.right,
                             insets.top + preferredHeight + insets.bottom));
   }

   @Override
   public Dimension minimumLayoutSize( Container parent) {
      // The minimum equals the preferred size, so this layout never reports room to shrink.
      return preferredLayoutSize( parent);
   }

   /**
    * lays out the components within the parent and performs the following actions:
    * <ol>
    * <li>vertically offset the components in the row if necessary
    * <li>assign each of the components its column width or its preferred width
    * <li>align the start of each new row by adding in the max column plus its gap
    * <li>track the the max row height to position subsequent rows
    * </ol>
    *
    * @param parent the container that is performing the layout.
    */
   @Override
   public void layoutContainer( Container parent) {

      // compute the width of each column
      int[] columnWidths = new int[ columns];
      for (int i = 0; i < columns; i++) {
         // Widths are fixed for the whole pass from preferred sizes. The parent's actual width is
         // not used, so extra width is left empty.
         columnWidths[ i] = columnWidth( parent, i);
      }
      Insets insets = parent.getInsets(); // take into account the border
      int x = 0, y = 0;
      boolean rowPlaced = false;                          // whether a row has been laid out already
      Component[] comps = new Component[ columns];       // components in the same row
      Dimension[] sizes = new Dimension[ columns];       // size of each component in the row
      int[] verticalOffsetY = new int[ columns];         // vertical offset when components are aligned

      // iterate through the container's components and size them based on their column
      for (int index = 0; index < parent.getComponentCount(); index += columns) {
         boolean visibleRow = false;

         // get all the components and their preferred sizes for this row
         for (int c = 0; c < columns; c++) {
            comps[ c] = componentAt( parent, index + c); // store the component
            sizes[ c] = comps[ c].getPreferredSize(); // store the component size

            // if the current row size is not visible then check to see if any components are visible
            if (!visibleRow) {
               // A JLabel with empty text does not keep a row, while the padding slot does.
               visibleRow = isVisibleText( comps[ c]) ? true : false;
            }
         }

         int rowHeight = maxHeight( sizes); // the maximum height of the current row

         // determine the vertical offsets for each component
         for (int c = 0; c < columns; c++) {
            // components as tall as the row need no offset
            if (sizes[ c].height == rowHeight) {
               verticalOffsetY[ c] = 0;
            }

            else {

               boolean offsetComponent = useAlignment;

               // offset the component based on the alignment
               if (offsetComponent) {
                  // alignmentY 0 puts the component at the top and 1 at the bottom. For example,
                  // row height 30, component 20 and alignment 0.5 give 5.
                  verticalOffsetY[ c] = Math.round( comps[ c].getAlignmentY() * (rowHeight - sizes[ c].height));
               } else {
                  // Centers the component: (30 - 20) / 2 = 5, and integer division drops an odd
                  // pixel.
                  verticalOffsetY[ c] = (rowHeight - sizes[ c].height) / 2;
               }
            }
         }

         // rows without visible text are left out when fillRows is set
         if (fillRows && !visibleRow) {
            // A skipped row keeps its components at their previous bounds and leaves y unchanged.
            continue;
         }
         if (rowPlaced) {
            y += rowGap;  // add the row gap before every row except the first one
         }
         rowPlaced = true;
         x = 0;                   // each row starts at the left-most position.

         ///// iterate through the columns on each row /////
         for (int c = 0; c < columns; c++) {
            final Component comp = comps[ c];              // cache the component
            final int columnWidth = columnWidths[ c];      // save the currest column's width
            
            // whether to use the preferred width
            boolean preferredWidth = usesPreferredWidth( comp) ? true : false;
            
            // when stretching, the last column keeps its preferred width
            if (stretchComponents && c == columns - 1) {
               preferredWidth = true;
            }

            // compute the component's x position based on its column width
            if (preferredWidth) {
               final int width = comp.getPreferredSize().width;
               // Height stays the component's own preferred height, not the row height. The offset
               // places it inside the row.
               comp.setSize( width, sizes[ c].height);
               comp.setLocation( insets.left + x, insets.top + y + verticalOffsetY[ c]);
               // x moves by this component's own width, so a narrow preferred-width component
               // pulls later columns left of where their column would start.
               x += width + columnGaps[ c];
            }
            else { // stretch the component to the width of its column
               comp.setSize( columnWidth, sizes[ c].height);
               comp.setLocation( insets.left + x, insets.top + y + verticalOffsetY[ c]);
               x += columnWidth + columnGaps[ c];
            }

         } // end iterating over columns

         // change y position by row height
         y += maxHeight( sizes);
      }
   }

   // determines whether the component uses the preferred width as a layout constraint
   private boolean usesPreferredWidth( Component comp) {
      Object object = comp;
      if (object instanceof JComponent) {
         // Any non-null value turns it on, Boolean.FALSE included. Components other than
         // JComponent never use it.
         object = ((JComponent) comp).getClientProperty( USE_PREF_WIDTH_PROPERTY);
      } else {
         return false;
      }
      // if the property is not set then the object will be null
      return (object == null) ? false : true;
   }

   // returns true only if the current component is visible and has text
   private static boolean isVisibleText( Component comp) {

      // A JLabel counts only when StringUtils.isEmpty is false for its text and it is visible.
      // Other components only need isVisible().
      boolean isVisible = comp instanceof JLabel;
      isVisible = isVisible ? StringUtils.isEmpty( ((JLabel) comp).getText()) : isVisible;
      isVisible = isVisible ? false : comp.isVisible();
      return isVisible;
   }
}
