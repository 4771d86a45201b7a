/*
 * Builds form rows on a JPanel by creating GridBagConstraints for each component and passing them
 * to panel.add; the constraints take effect only when the panel is laid out by GridBagLayout. The
 * instance methods share the panel, the Spacing values and the centerAnchor flag. Each call adds
 * one logical row, because its last component gets gridwidth REMAINDER, so rows appear in the
 * order the calls are made. The static addRow and addRowWeighted work on any container instead,
 * registering constraints on a supplied GridBagLayout before each add.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridBagHelper {

   private final JPanel panel;
   private final Spacing spacing;
   /**
    * When true, the first cell of triples and pairs is anchored EAST, against the cell that
    * follows it; otherwise it is anchored WEST. addFullWidth and addFullRow always use WEST.
    */
   private boolean centerAnchor;

   public Spacing getSpacing() {
      return spacing;
   }

   public void setCenterAnchor(boolean center) {
      this.centerAnchor = center;
   }

   /**
    * Starts from a new default Spacing, which getSpacing exposes.
    */
   public GridBagHelper(JPanel panel) {
      this.panel = panel;
      this.spacing = new Spacing();
   }

   /**
    * Spacing values are read on each add call, not here.
    */
   public GridBagHelper(JPanel panel, Spacing spacing) {
      this.panel = panel;
      this.spacing = spacing;
   }

   /**
    * Only the middle cell has weightx 1, so it takes extra width. The third cell fills its own
    * column horizontally and ends the row.
    */
   public void addTriple(JComponent comp1, JComponent comp2, JComponent comp3) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.anchor = centerAnchor ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      // The outer edges of the row use the left spacing value and every inner edge uses the right
      // value, so neighbouring cells are separated by twice the right spacing.
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getRight(spacing));
      panel.add(comp1, c1);

      GridBagConstraints c2 = new GridBagConstraints();
      c2.weightx = 1;
      c2.fill = GridBagConstraints.HORIZONTAL;
      c2.insets = new Insets(Spacing.getTop(spacing), Spacing.getRight(spacing), Spacing.getBottom(spacing), Spacing.getRight(spacing));
      panel.add(comp2, c2);

      GridBagConstraints c3 = new GridBagConstraints();
      c3.fill = GridBagConstraints.HORIZONTAL;
      c3.gridwidth = GridBagConstraints.REMAINDER;
      c3.insets = new Insets(Spacing.getTop(spacing), Spacing.getRight(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(comp3, c3);
   }

   /**
    * Same three cells as addTriple, but every inset and horizontal weight comes from the caller.
    * The middle and last cells fill horizontally, and the first is placed by centerAnchor.
    */
   public void addTripleWithInsets(JComponent comp1, JComponent comp2, JComponent comp3, Insets insets1, Insets insets2, Insets insets3, double comp1Weight, double comp2Weight, double comp3Weight) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.anchor = centerAnchor ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      c1.insets = insets1;
      c1.weightx = comp1Weight;
      panel.add(comp1, c1);

      GridBagConstraints c2 = new GridBagConstraints();
      c2.weightx = comp2Weight;
      c2.fill = GridBagConstraints.HORIZONTAL;
      c2.insets = insets2;
      panel.add(comp2, c2);

      GridBagConstraints c3 = new GridBagConstraints();
      c3.weightx = comp3Weight;
      c3.insets = insets3;
      c3.fill = GridBagConstraints.HORIZONTAL;
      c3.gridwidth = GridBagConstraints.REMAINDER;
      panel.add(comp3, c3);
   }

   public void addPair(JComponent comp1, JComponent comp2) {
      GridBagConstraints c1 = new GridBagConstraints();
      // Spanning two grid columns puts the first component over columns 0 and 1, the same columns
      // as the first two cells of an addTriple row. Neither cell here has weightx.
      c1.gridwidth = 2;
      c1.anchor = centerAnchor ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getRight(spacing));
      panel.add(comp1, c1);

      GridBagConstraints c2 = new GridBagConstraints();
      c2.fill = GridBagConstraints.HORIZONTAL;
      c2.gridwidth = GridBagConstraints.REMAINDER;
      c2.insets = new Insets(Spacing.getTop(spacing), Spacing.getRight(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(comp2, c2);
   }

   /**
    * Unlike addPair, the first component takes a single grid column and the second gets weightx 1,
    * so the second takes the extra width.
    */
   public void addPairWithInsets(JComponent comp1, JComponent comp2, Insets insets1, Insets insets2) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.anchor = centerAnchor ? GridBagConstraints.EAST : GridBagConstraints.WEST;
      c1.insets = insets1;
      panel.add(comp1, c1);

      GridBagConstraints c2 = new GridBagConstraints();
      c2.weightx = 1;
      c2.fill = GridBagConstraints.HORIZONTAL;
      c2.gridwidth = GridBagConstraints.REMAINDER;
      c2.insets = insets2;
      panel.add(comp2, c2);
   }

   /**
    * Uses the same edge pattern as addTriple: the outer edges use the left spacing and the inner
    * edge uses the right spacing on both sides.
    */
   public void addPairPadded(JComponent comp1, JComponent comp2) {
      addPairWithInsets(
         comp1, comp2,
         new Insets(Spacing.getTop(spacing),
                    Spacing.getLeft(spacing),
                    Spacing.getBottom(spacing),
                    Spacing.getRight(spacing)),
         new Insets(Spacing.getTop(spacing),
                    Spacing.getRight(spacing),
                    Spacing.getBottom(spacing),
                    Spacing.getLeft(spacing)));
   }

   /**
    * One component spans the whole row, left-aligned at its preferred width. weightx 1 gives its
    * column extra width, but without fill the component does not stretch. Both sides use the left
    * spacing value.
    */
   public void addFullWidth(JComponent component) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.gridwidth = GridBagConstraints.REMAINDER;
      c1.anchor = GridBagConstraints.WEST;
      c1.weightx = 1;
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(component, c1);
   }

   /**
    * Adds an empty transparent panel across the row. The vertical gap comes from its top inset,
    * getHeaderTop, with zero side and bottom insets.
    */
   public void addSpacerRow() {
      final GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.insets = new Insets(Spacing.getHeaderTop(spacing), 0, 0, 0);
      JPanel component = new JPanel();
      component.setOpaque(false);
      panel.add(component, gridBagConstraints);
   }

   /**
    * Places the component with the same constraints as addFullWidth: whole row, WEST, preferred
    * width.
    */
   public void addFullRow(JComponent component) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.anchor = GridBagConstraints.WEST;
      c1.weightx = 1;
      c1.gridwidth = GridBagConstraints.REMAINDER;
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(component, c1);
   }

   /**
    * Like addFullRow, but fill HORIZONTAL stretches the component across the row width minus its
    * insets.
    */
   public void addFullRowFilled(JComponent component) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.anchor = GridBagConstraints.WEST;
      c1.weightx = 1;
      c1.fill = GridBagConstraints.HORIZONTAL;
      c1.gridwidth = GridBagConstraints.REMAINDER;
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(component, c1);
   }

   /**
    * weighty 1 with fill BOTH lets this row take extra vertical space as well, so the component
    * grows in both directions when the panel is enlarged.
    */
   public void addExpanding(JComponent component) {
      GridBagConstraints c1 = new GridBagConstraints();
      c1.weightx = 1;
      c1.weighty = 1;
      c1.fill = GridBagConstraints.BOTH;
      c1.gridwidth = GridBagConstraints.REMAINDER;
      c1.insets = new Insets(Spacing.getTop(spacing), Spacing.getLeft(spacing), Spacing.getBottom(spacing), Spacing.getLeft(spacing));
      panel.add(component, c1);
   }
   
   /**
    * Adds the specified row to the container using GridBag constraints.
    * The gridheight specifies how many rows the current component will
    * take up.
    */
   public static GridBagConstraints addRow( Container panel,
                                           GridBagLayout grid,
                                           int gridheight,
                                           Component... components) {
      // Passes weighty 0, so these rows take no extra vertical space.
      return addRowWeighted( panel, grid, gridheight, 0, components);
   }   
   
   /** 
    * Adds the specified row to the container using GridBag constraints.
    * The gridheight specifies how many rows the current component will
    * take up.
    */
   public static GridBagConstraints addRowWeighted( Container panel,
                                           GridBagLayout grid,
                                           int gridheight,
                                           int weighty,
                                           Component... components) {
      // One constraints object is reused for every component, and only gridwidth and weightx
      // change from one component to the next. The caller gets it back holding the last
      // component's values.
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridheight = gridheight;
      // The int weight is widened to the double field.
      c.weighty = weighty;
      
      /** 
       * The last component in the row should mark the end
       * of the row by setting REMAINDER for the grid width
       */ 
      final int last = components.length - 1;
      // With three components last is 2, so indexes 0, 1 and 2 get gridwidth 1, RELATIVE and
      // REMAINDER and weightx 0, 0 and 1. Only the final cell stretches, and the row ends after
      // it. A single component gets REMAINDER directly. An empty array adds nothing and returns
      // constraints with the default gridwidth of 1.
      for (int j = 0; j < components.length; j++) {
         // set the width of the cell and its weight
         Component cmp = components[ j];
         boolean isEndOfRow = j == last;
         c.gridwidth = isEndOfRow ? GridBagConstraints.REMAINDER :
                       j == last - 1 ? GridBagConstraints.RELATIVE : 1;         
         c.weightx = isEndOfRow ? 1 : 0;
         // panel.add is called without constraints, so placement relies on what was registered on
         // grid here. It applies only when grid is the panel's layout manager.
         grid.setConstraints( cmp, c);
         panel.add( cmp);
      }
      return c;
   }
}
