package obtator.jclient;

/**
 * A window that is raised with its group, so it serves as a dialog parent as it is.
 */
public interface ToFrontWindow {
}
