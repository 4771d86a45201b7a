/*
 * Parses a comma-separated text of demo types into DemoType objects sorted by ascending priority,
 * then exposes them by index, by count or as an array. Parsing happens once, in the constructor,
 * and nothing shown changes the list afterwards. Both parsing and toArray read the config token
 * from TraderUrl.
 */
package obtator.trader.common.url;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class DemoTypeList {
   private static final Logger LOG = LogManager.getLogger(DemoTypeList.class);
   static final String ADDITIONAL_DEMO_USERS_KEY = "additionalDemoUsers";
   private static final String PRIORITY_KEY = "prio";
   private static final String NAME_KEY = "name";
   private static final String ENTRY_SEPARATOR = ",";
   private static final String KEY_VALUE_SEPARATOR = "=";
   private static final String LEVEL_SEPARATOR = "/";
   private static final String ATTRIBUTE_SEPARATOR = ":";
   private final List<DemoType> demoTypes;

   public int size() {
      return this.demoTypes.size();
   }

   public DemoType get(int idx) {
      return this.demoTypes.get(idx);
   }

   /**
    * When a config token is set and there are no entries, this returns null rather than an empty
    * array; otherwise it copies the entries into a new array of exact size.
    */
   public DemoType[] toArray() {
      String configToken = TraderUrl.getConfigToken();
      if (configToken != null && this.demoTypes.isEmpty()) {
         return null;
      } else {
         List t = this.demoTypes;
         DemoType[] types = new DemoType[this.demoTypes.size()];
         return (DemoType[])t.toArray(types);
      }
   }

   public DemoTypeList(String msgTxt) {
      this.demoTypes = this.parse(msgTxt);
   }

   // format: type=prio:<n>/name:<url-encoded name>,type=...
   private List<DemoType> parse(String msgTxt) {
      String configToken = TraderUrl.getConfigToken();
      // Blank text yields an immutable empty list.
      if (StringUtils.isBlank(msgTxt)) {
         return Collections.emptyList();
      }

      List<DemoType> res = new ArrayList<>();
      // For example, "demo=prio:2/name:My%20Demo, paper=prio:1" splits into two entries; after
      // sorting, paper (priority 1) comes first, followed by demo (priority 2) named "My Demo".
      String[] entries = msgTxt.split(",");

      for(int entryIdx = 0; entryIdx < entries.length; ++entryIdx) {
         String tkLevelOne = entries[entryIdx];
         String[] sp = tkLevelOne.trim().split("=");
         // Without a config token the loop returns during the first entry, before anything has
         // been added, so the result is empty.
         if (configToken == null) {
            return res;
         }

         // A single malformed entry, such as "a=b=c" or one with no "=", discards the whole list
         // and not just that entry.
         if (sp.length != 2) {
            LOG.info("BEEDemoTypes: error parsing tkLevelOne={}, msgTxt={}", tkLevelOne, msgTxt);
            return Collections.emptyList();
         }

         String type = sp[0].trim();
         String[] tkLevelTwo = sp[1].trim().split("/");
         // These defaults stay when an attribute is absent: priority -1, which sorts ahead of
         // non-negative priorities, and an empty name.
         int priority = -1;
         String name = "";

         for(int attrIdx = 0; attrIdx < tkLevelTwo.length; ++attrIdx) {
            try {
               // An attribute without ":", a non-numeric priority or a failed decode throws here;
               // the exception is caught and logged, so only that attribute is lost and parsing
               // goes on.
               String[] kv = tkLevelTwo[attrIdx].trim().split(":");
               String key = kv[0].trim();
               String value = kv[1].trim();
               // Keys are matched case-sensitively, and a repeated key overwrites the value read
               // before it.
               if ("prio".equals(key)) {
                  priority = Integer.parseInt(value);
               } else if ("name".equals(key)) {
                  name = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
               } else {
                  LOG.info("BEEDemoTypes: unknown attribute = {}, msgTxt={}", key, msgTxt);
               }
            } catch (Exception e) {
               LOG.info("Exception in BEEDemoTypes.parseMsgTxt(): " + e.toString(), e);
            }
         }

         res.add(new DemoType(type, priority, name));
      }

      // Collections.sort is stable, so entries with equal priority keep the order they had in the
      // text.
      Collections.sort(res, DemoTypeList::compareByPriority);
      return res;
   }

   /**
    * The result is negative when d1 has the lower priority, which gives ascending order.
    */
   private static int compareByPriority(DemoType d1, DemoType d2) {
      return DemoType.priorityOf(d1) - DemoType.priorityOf(d2);
   }

}
