package obtator.jutils.logging;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.jutils.ibgzenc.HeaderReader;

/**
 * Operations on Gateway and TWS log directories and files. Supports creating
 * a new encrypted log file, retrieving a list of log files subject to a filter,
 * and purging unencrypted and encrypted logs that are not recent enough.
 */
public class LogFiles {
   
   private static final Logger LOG = LogManager.getLogger(LogFiles.class);

   
   /* Verbatim constants. */
   /**
    * Timestamp format for the names of created log files.
    */
   public static final String TIMESTAMP_FORMAT = "yyyyMMdd.HHmmss";
   
   
   /* Construction. */
   /**
    * Private constructor, to avoid instantiation.
    */
   private LogFiles() {
      // empty
   }
   
   
   
   /* Static methods. */
   /**
    * Returns the set of log files of type {@code logFileType} in the given directory
    * that were modified today.
    * 
    * @param logDir
    *       directory to search
    * @param logFileType
    *       type of files of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listLogs(Path logDir, LogFileType logFileType, String logKeyId) {
      
      return listLogs(logDir, EnumSet.of(logFileType), logKeyId);
   }   
   

   /**
    * Returns the set of log files of the given types in the given directory
    * that were modified today.
    * 
    * @param logDir
    *       directory to search
    * @param logFileTypes
    *       file types of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listLogs(Path logDir, EnumSet<LogFileType> logFileTypes, 
         String logKeyId) {
      
      Set<Path> files = Collections.emptySet();
      try {
         files = listLogsSince(logDir, logFileTypes, logKeyId, 1);         
      } catch (IOException e) {
         LOG.catching(e);
      }
      return files;
   }   
   

   /**
    * Returns the set of log files of type {@code logFileType} in {@code logDir} 
    * that were modified on {@code date}.
    * 
    * @param logDir
    *       directory to search
    * @param logFileType
    *       type of files of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @param date
    *       date of the last modification ({@code null} NOT OK)
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listLogsOn(Path logDir, LogFileType logFileType, 
         String logKeyId, LocalDate date) {
      
      return listLogsOn(logDir, EnumSet.of(logFileType), logKeyId, date);
   }   
   
   
   /**
    * Returns the set of log files of the given types in {@code logDir} 
    * that were modified on {@code date}.
    * 
    * @param logDir
    *       directory to search
    * @param logFileTypes
    *       file types of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @param date
    *       date of the last modification ({@code null} NOT OK)
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listLogsOn(Path logDir, EnumSet<LogFileType> logFileTypes, 
            String logKeyId, LocalDate date) {
      
      Objects.requireNonNull(date, "date is null");
      
      Set<Path> files = Collections.emptySet();
      try (Stream<Path> stream = Files.list(logDir)) {
         files = stream
               .filter(dateFilter(date))
               .filter(typeFilter(logFileTypes, logKeyId))
               .collect(Collectors.toSet());         
      } catch (IOException e) {
         LOG.catching(e);
      }
      return files;
   }
   

   /**
    * Returns the set of log files of type {@code logFileType} in {@code logDir}
    * that were modified in the last 7 days.
    * 
    * @param logDir
    *       directory to search
    * @param logFileType
    *       type of files of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listRecentLogs(Path logDir, LogFileType logFileType, 
            String logKeyId) {
      
      return listRecentLogs(logDir, EnumSet.of(logFileType), logKeyId);
   }
   
   
   /**
    * Returns the set of log files of the given types in {@code logDir}
    * that were modified in the last 7 days.
    * 
    * @param logDir
    *       directory to search
    * @param logFileTypes
    *       file types of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @return 
    *       set of all matching files in the given directory or an empty set in case 
    *       of errors or no matching files
    */
   public static Set<Path> listRecentLogs(Path logDir, EnumSet<LogFileType> logFileTypes, 
            String logKeyId) {
      
      Set<Path> files = Collections.emptySet();
      try {
         files = listLogsSince(logDir, logFileTypes, logKeyId, 7);          
      } catch (IOException e) {
         LOG.catching(e);
      }
      return files;
   }
   
   
   /**
    * Returns the set of log files of the given types in {@code logDir} 
    * that were modified within the last {@code days} calendar days, today included. 
    * If {@code days} is 1, then the returned set contains all files modified today.
    * 
    * @param logDir
    *       directory to search 
    * @param logFileTypes
    *       file types of interest
    * @param logKeyId
    *       key ID for matching an encrypted log
    * @param days 
    *       integer >= 1
    * @return
    *       the set of all matching files in {@code logDir} 
    *       that were modified within the last {@code days} days
    * @throws IllegalArgumentException
    *       if {@code days} is less than 1
    * @throws IOException
    *       if the directory cannot be listed
    */
   public static Set<Path> listLogsSince(Path logDir, EnumSet<LogFileType> logFileTypes, 
         String logKeyId, int days) throws IOException {
      
      Objects.requireNonNull(logDir, "dir is null");
      Objects.requireNonNull(logFileTypes, "logFileType is null");
      if (days < 1)
         throw new IllegalArgumentException(
               String.format("Invalid number of days: %d (< 1)", days));
         
      Set<Path> files = new HashSet<>();
      List<Path> allFiles;
      try (Stream<Path> stream = Files.list(logDir)) {
         allFiles = stream
            .filter(typeFilter(logFileTypes, logKeyId))
            .collect(Collectors.toList());
      }

      /* Retain only files modified at or after filterDate. */
      long filterDate = LocalDate.now()
            .atStartOfDay()
            .atZone(ZoneId.systemDefault())
            .minusDays(days - 1)
            .toInstant()
            .toEpochMilli();
      
      for (Path file : allFiles)
         try {
            FileTime modTime = Files.getLastModifiedTime(file);
            if (modTime.to(TimeUnit.MILLISECONDS) >= filterDate)
               files.add(file);            
         } catch (IOException e) {
            LOG.catching(e);
         }

      return files;
   }
   
   
   /**
    * Purges log files older than 7 days. If {@code encrypted} is 
    * {@code true}, only encrypted files are deleted, otherwise only unencrypted. If
    * {@code tws} is {@code true}, then only TWS files are deleted, otherwise only 
    * Gateway files. Errors are logged.
    * <p>
    * Example:
    * <blockquote>
    * <pre>
    * {@code
    * Path logDir = ...;
    * 
    * // Purge all unencrypted TWS logs.
    * purgeMainLogs(logDir, true, false);
    * 
    * // Purge all encrypted Gateway logs.
    * purgeMainLogs(logDir, false, true);
    * 
    * // Purge all encrypted TWS logs.
    * purgeMainLogs(logDir, true, true);
    * }
    * </pre>
    * </blockquote>
    * 
    * @param logDir
    *       directory to search 
    * @param tws
    *       {@code true} to purge only TWS logs, <br>
    *       {@code false} to purge only Gateway logs
    * @param encrypted
    *       {@code true} to purge only encrypted logs, <br>
    *       {@code false} to purge only unencrypted logs
    */
   public static void purgeMainLogs(Path logDir, boolean tws, boolean encrypted) {
      
      LogFileType logFileType = encrypted && tws ? LogFileType.TWS_ENCRYPTED
            : encrypted ? LogFileType.GATEWAY_ENCRYPTED
            : tws ? LogFileType.TWS
            : LogFileType.GATEWAY;
      try {
         purgeLogs(logDir, logFileType, 7);
      } catch (IOException e) {
         LOG.error("Error purging main logs [tws={},encrypted={}].", tws, encrypted, e);
      }
   }
   
   
   /**
    * Purges encrypted audit logs older than 7 days in {@code logDir}. Errors are logged.
    * <p>
    * <b>Note</b>: only encrypted files are deleted, unencrypted audit logs are ignored.
    * 
    * @see #purgeLogs(Path, LogFileType, int)
    * @param logDir
    *       directory to purge
    */
   public static void purgeAuditLogs(Path logDir) {
      
      try {
         purgeLogs(logDir, LogFileType.AUDIT_ENCRYPTED, 7);
      } catch (IOException e) {
         LOG.error("Error purging encrypted audit logs.", e);
      }
   }   
   

   /**
    * Purges unencrypted and encrypted API logs older than 7 days in {@code logDir}. 
    * Errors are logged.
    * 
    * @see #purgeLogs(Path, EnumSet, int)
    * @param logDir
    *       directory to purge
    */
   public static void purgeApiLogs(Path logDir) {
      
      try {
         purgeLogs(logDir, EnumSet.of(LogFileType.API, LogFileType.API_ENCRYPTED), 7);
      } catch (IOException e) {
         LOG.error("Error purging encrypted API logs.", e);
      }
   }
   

   /**
    * Purges files of type {@code logFileType} in {@code logDir} that were last modified 
    * before the last {@code days} calendar days. Only files sitting at top level are purged.
    * <p>
    * <b>Note</b>: this operation is NOT REVERSIBLE.
    *
    * @param logDir
    *       the base directory to purge ({@code null} NOT OK)
    * @param logFileType
    *       log files subject to purging ({@code null} NOT OK)
    * @param days
    *       number of calendar days, today included, whose files are kept (>= 1)
    * @throws IOException
    *       in case of errors
    */
   public static void purgeLogs(Path logDir, LogFileType logFileType, int days) throws IOException {
      
      purgeLogs(logDir, EnumSet.of(logFileType), days);
   }   
   

   /**
    * Purges log files of the given types in {@code logDir} that were last modified 
    * before the last {@code days} calendar days. Only files sitting at top level 
    * are purged.
    * <p>
    * <b>Note</b>: this operation is NOT REVERSIBLE.
    *
    * @param logDir
    *       the base directory to purge ({@code null} NOT OK)
    * @param logFileTypes
    *       log file types subject to purging ({@code null} NOT OK)
    * @param days
    *       number of calendar days, today included, whose files are kept (>= 1)
    * @throws IOException
    *       in case of errors
    */
   public static void purgeLogs(Path logDir, EnumSet<LogFileType> logFileTypes, int days) 
            throws IOException {
      
      Objects.requireNonNull(logDir, "dir is null");
      Objects.requireNonNull(logFileTypes, "logFileType is null");
      if (days < 1)
         throw new IllegalArgumentException(
               String.format("Invalid number of days: %d (< 1)", days));
      LOG.debug("Deleting logs created >= {} day(s) ago [logFileTypes={}]...", days, 
            logFileTypes);
      
      /* Extract those subject to deletion. */
      List<Path> files;
      try (Stream<Path> stream = Files.list(logDir)) {
         files = stream
            .filter(typeFilter(logFileTypes, ""))
            .collect(Collectors.toList());
      }
      LOG.debug("Checking timestamps [count={},filenames={}]...", files.size(), files);
      long filterDate = LocalDate.now()
            .atStartOfDay()
            .atZone(ZoneId.systemDefault())
            .minusDays(days - 1)
            .toInstant()
            .toEpochMilli();
      for (Path file : files)
         try {
            FileTime modTime = Files.getLastModifiedTime(file);            
            if (modTime.to(TimeUnit.MILLISECONDS) < filterDate) {
               LOG.debug("Deleting '{}'...", file.toAbsolutePath());
               Files.delete(file);
            }
         } catch (IOException e) {
            LOG.catching(e);
         }
   }
   

   /**
    * Creates a new log file in {@code logDir}. If necessary, new directories are 
    * created prior to creating the file.
    * <p>
    * The file has prefix {@code logFileType.logPrefix()} and 
    * extension {@code .ibgzenc}. The timestamp in the name of the created file
    * is formed using the {@link #TIMESTAMP_FORMAT} format.
    * <p>
    * Name conflicts are automatically handled by the method: a new file name is tried
    * if a file with the same name already exists. This procedure continues until an 
    * available file can be created.
    * 
    * @param logDir
    *       directory where to create the file
    * @param logFileType
    *       type of the file
    * @param logKeyId
    *       the log key ID for an encrypted log file ({@code null} NOT OK)
    * @return 
    *       the created file
    * @throws IOException 
    *       in case of errors
    */
   public static Path createLogFile(Path logDir, LogFileType logFileType, 
            String logKeyId) throws IOException {
   
      return createLogFile(logDir, logFileType.logPrefix(), logKeyId);
   }
   

   /**
    * Creates a new log file in {@code logDir}. If necessary, new directories are 
    * created prior to creating the file.
    * <p>
    * The file has prefix {@code logPrefix} and extension {@code .ibgzenc}. 
    * The timestamp in the name of the created file is formed using the {@link #TIMESTAMP_FORMAT} 
    * format.
    * <p>
    * Name conflicts are automatically handled by the method: a new file name is tried
    * if a file with the same name already exists. This procedure continues until an 
    * available file can be created.
    * 
    * @param logDir
    *       directory where to create the file
    * @param logPrefix
    *       prefix for the new file
    * @param logKeyId
    *       the log key ID for an encrypted log file ({@code null} NOT OK)
    * @return 
    *       the created file
    * @throws IOException 
    *       in case of errors
    */
   public static Path createLogFile(Path logDir, String logPrefix, String logKeyId) 
            throws IOException {
   
      Objects.requireNonNull(logDir, "dir is null");
      Objects.requireNonNull(logPrefix, "logPrefix is null");
      Objects.requireNonNull(logKeyId, "logKeyId is null");   
      
      /* Create initial file. */
      Path file = null;
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(TIMESTAMP_FORMAT);
      LocalDateTime now = LocalDateTime.now();
      boolean fileCreated = false;
      Files.createDirectories(logDir);
      while (!fileCreated) {
         
         /* Try creating a new file. */
         file = logDir.resolve(Paths.get(String.format("%s.%s%s", 
               logPrefix, formatter.format(now), ".ibgzenc"))); 
         try {
            Files.createFile(file);
            fileCreated = true;
         } catch (FileAlreadyExistsException e) {
            now = now.plusSeconds(1);
         }
      }
      LOG.debug("Opened a new encrypted log: {}", file.toAbsolutePath());
      return file;
   }

      
   
   /* Helper functions for creating file filters. */
   /**
    * Returns a {@link LocalDate}-specific file filter.
    * @param day
    *       {@link LocalDate}
    * @return
    *       Predicate<Path> 
    */
   private static Predicate<Path> dateFilter(LocalDate day) {
      
      return (p) -> modifiedOn(day, p);
   }
   

   /**
    * File filter for the files of type {@code logFileType}, restricted to the key ID
    * {@code logKeyId} if one is given.
    */
   private static Predicate<Path> typeFilter(LogFileType logFileType, String logKeyId) {
      
      return (p) -> matchesLogFile(logFileType, logKeyId, p);
   }
   

   /**
    * Returns a filter accepting the files of any of the given types, none
    * if {@code logFileTypes} is empty.
    */
   private static Predicate<Path> typeFilter(EnumSet<LogFileType> logFileTypes, 
            String logKeyId) {

      Predicate<Path> filter = p -> false; 
      for (LogFileType t : logFileTypes) {
         if (filter == null)
            filter = typeFilter(t, logKeyId);
         else 
            filter = filter.or(typeFilter(t, logKeyId));
      }
      return filter;
   }
   

   /**
    * Function for creating a {@link PathMatcher} glob for the given {@link LogFileType}.
    * @param logFile 
    *       log file type
    * @return 
    *       PathMatcher for the glob
    */
   private static PathMatcher globMatcher(LogFileType logFile) {

      String logGlob = logFile.logPrefix() + "*" + logFile.logExtension();
      return FileSystems.getDefault().getPathMatcher("glob:" + logGlob);
   }
   


   /**
    * Returns {@code true} if {@code path} is an {@link LogFileType} log file. If 
    * {@code logKeyId} is not empty, the key ID in the file header must match it as well.
    * @param logFile
    *       the {@link LogFileType} type to filter in ({@code null} NOT OK)
    * @param logKeyId
    *       key ID to match
    * @param path 
    *       path to check
    * @return 
    *       {@code true} if {@code path} is a log file
    */
   private static boolean matchesLogFile(LogFileType logFile, String logKeyId, Path path) {
      
      boolean b=false;
      if (Files.isRegularFile(path) && globMatcher(logFile).matches(path.getFileName())) {
       if (!StringUtils.isNotEmpty(logKeyId))
          b=true;
       else {
          try {
             b=logKeyId.equals(HeaderReader.create().readFile(path).build().getKeyId());
          } catch (IOException e) {
             LOG.catching(e);
          }
       }
      }
      return b;
   }
   
   
   /**
    * Returns {@code true} if the given {@link Path} was modified on the 
    * given {@link LocalDate}.
    * @param day 
    *       {@link LocalDate} of interest
    * @param p 
    *       {@link Path} to check
    * @return 
    *       {@code true} if the given {@link Path} was modified on the given date
    */
   private static boolean modifiedOn(LocalDate day, Path p)  {
      boolean b=false;
      try {
         b=LocalDateTime.ofInstant(Files.getLastModifiedTime(p).toInstant(),
         ZoneId.systemDefault()).toLocalDate().equals(day);
      } catch (IOException e) {
         LOG.catching(e);
      }
      return b;
   }
   

   
   
}
