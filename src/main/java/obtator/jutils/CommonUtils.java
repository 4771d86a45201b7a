package obtator.jutils;

/**
 * StringUtils under the name the network classes use.
 */
public class CommonUtils extends StringUtils {
}
