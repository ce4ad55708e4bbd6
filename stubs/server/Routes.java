package stubs.server;

/**
 * Stand-in server for the app's remote hosts: the route table, installed once when the server starts.
 * One line per handler, under the part of the app it serves, e.g.
 * {@code s.route("api.example", "/api/api.s", "QueryTataIndexHandler", Listen::index);}
 */
final class Routes {

    static void install(StandInServer s) {
        // uploads, stored files, seed images
        FileHosts.install(s);

        // shell
        ShellHandlers.install(s);

        // listen
        ListenHandlers.install(s);

        // book
        BookHandlers.install(s);
        BaikeHandlers.install(s);

        // read
        ReadHandlers.install(s);
        FollowReadHandlers.install(s);
        TranslateHandlers.install(s);

        // social
        Social.install(s);
        WeixinHandlers.install(s);
        AccountLogin.install(s);
    }
}
