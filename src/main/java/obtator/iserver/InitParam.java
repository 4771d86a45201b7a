package obtator.iserver;

/**
 * Start parameters a server bridge is asked about.
 */
public class InitParam {
}
