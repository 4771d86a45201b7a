package obtator.jutils;

/**
 * StringUtils under the name the logging configuration uses.
 */
public class Utils extends StringUtils {
}
