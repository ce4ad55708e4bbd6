package stubs.server;

/** Stand-in server for the app's remote hosts: one route's handler. */
@FunctionalInterface
public interface Handler {
    Response handle(Request request) throws Exception;
}
