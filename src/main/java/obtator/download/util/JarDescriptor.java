package obtator.download.util;

/**
 * A jar known by its id: its name without extension.
 */
public interface JarDescriptor {

    String getId();
}
