package obtator.download.util;

/**
 * Sets the event thread's context class loader.
 */
final class ClassLoaderInstaller implements Runnable {

    private final ClassLoader loader;

    ClassLoaderInstaller(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Thread.currentThread().setContextClassLoader(loader);
    }
}
