/*
 * Immutable value holding a category, a priority and a name, with equality over all three fields
 * and a slash-joined key that toString builds on.
 */
package obtator.trader.common.url;

import obtator.jutils.StringUtils;

public final class DemoType {
   private final String category;
   private final int priority;
   private final String name;

   public String getCategory() {
      return this.category;
   }

   public String getName() {
      return this.name;
   }

   public DemoType(String category, int priority, String name) {
      this.category = category;
      this.priority = priority;
      this.name = name;
   }

   public String toKey() {
      // For example, category "fx", priority 2 and name "Paper" give "fx/2/Paper".
      return String.format("%s/%s/%s", this.category, this.priority, this.name);
   }

   @Override
   public String toString() {
      return "BEEDemoType:" + this.toKey();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof DemoType)) {
         return false;
      }

      DemoType rhs = (DemoType)obj;
      // The string fields are compared through StringUtils.areEqual, and the priority is compared
      // directly.
      return StringUtils.areEqual(this.category, rhs.category) && this.priority == rhs.priority && StringUtils.areEqual(this.name, rhs.name);
   }

   @Override
   public int hashCode() {
      return this.category.hashCode() + this.priority + this.name.hashCode();
   }

   /**
    * Package-level access to the priority, used by DemoTypeList when sorting.
    */
   static int priorityOf(DemoType demoType) {
      return demoType.priority;
   }
}
