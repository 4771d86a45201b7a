/*
 * Picks out files that count as older copies of a jar, that is, files with the same base name and
 * jar-name prefix (ignoring case) that are not the excluded current file. Both its constructor and
 * accept read LauncherJarDownloader's shared seed and may change shared state.
 */
package obtator.download;

import java.io.File;
import java.io.FileFilter;

import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;

final class OldJarFilter implements FileFilter {
final File excludedFile;
   final String expectedJarName;
   final String expectedBaseName;

   OldJarFilter(String baseName, String jarName, File excluded) {
      int seed = LauncherJarDownloader.getSeed();
      this.excludedFile = excluded;
      this.expectedBaseName = baseName;
      this.expectedJarName = jarName;
      // When a flow state is set, building a filter raises the shared seed by one.
      if (StringUtils.getFlowState() != null) {
         LauncherJarDownloader.setSeed(seed + 1);
      }
   }

   @Override
   public boolean accept(File file) {
      int seed = LauncherJarDownloader.getSeed();
      String name = file.getName();
      String baseName = FileUtils.getBaseName(name);
      boolean acceptedFile = this.expectedBaseName.equalsIgnoreCase(baseName);
      // With a nonzero seed, a file matching the base name must also match the jar-name prefix and
      // must not be the excluded file; with a zero seed, the base-name match alone decides.
      if (seed != 0) {
         if (acceptedFile) {
            acceptedFile = LauncherJarDownloader.getJarName(file).equalsIgnoreCase(this.expectedJarName);
            if (acceptedFile) {
               acceptedFile = file.equals(this.excludedFile);
               if (acceptedFile) {
                  acceptedFile = false;
               } else {
                  acceptedFile = true;
               }
            }
         }
      }

      // A zero seed also sets a new one-element flow state on each call.
      if (seed == 0) {
         StringUtils.setFlowState(new int[1]);
      }

      return acceptedFile;
   }
}
