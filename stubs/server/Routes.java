package stubs.server;

/**
 * Stand-in server for the app's remote hosts: the route table, installed once when the server starts.
 * One line per handler, under its area, e.g.
 * {@code s.route("api.example", "/api/api.s", "QueryTataIndexHandler", Listen::index);}
 */
final class Routes {

    static void install(StandInServer s) {
        // F foundation: uploads, stored files, seed images
        FileHosts.install(s);

        // A shell
        ShellHandlers.install(s);

        // B listen
        ListenHandlers.install(s);

        // C book
        BookHandlers.install(s);
        BaikeHandlers.install(s);

        // D read
        ReadHandlers.install(s);
        FollowReadHandlers.install(s);
        TranslateHandlers.install(s);

        // E social
        Social.install(s);
        WeixinHandlers.install(s);
        AccountLogin.install(s);

        // G views
    }
}
