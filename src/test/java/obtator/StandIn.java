package obtator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in under stubs/ started the way the README starts it ({@code java stubs/x/X.java 0 ...}, on
 * 127.0.0.1 and a free port); its output lines after the first are collected in {@link #lines}.
 */
public final class StandIn implements AutoCloseable {

    private static final Pattern PORT = Pattern.compile("(?:LISTENING |127\\.0\\.0\\.1:)(\\d+)");

    private final Process process;

    public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public final int port;

    public StandIn(String source, String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = source;
        command[2] = "0";
        System.arraycopy(args, 0, command, 3, args.length);
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        Matcher m = PORT.matcher(String.valueOf(first));
        if (!m.find()) {
            process.destroy();
            throw new IllegalStateException(source + " did not start: " + first);
        }
        port = Integer.parseInt(m.group(1));
        Thread reader = new Thread(() -> out.lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** The next output line starting with the prefix, skipping others; null after 30 s. */
    public String await(String prefix) throws InterruptedException {
        for (String line; (line = lines.poll(30, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** Types a line on the stand-in's stdin. */
    public void type(String line) throws java.io.IOException {
        process.getOutputStream().write((line + "\n").getBytes());
        process.getOutputStream().flush();
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
