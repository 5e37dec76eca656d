package shopserver;

/** A network loss in a test: the stand-in's port closes, then opens again on the same shop state. */
public final class Outage {
    private Outage() {
    }

    public static void down(ShopServer server) {
        server.stop();
    }

    public static ShopServer up(ShopServer server, int port) throws java.io.IOException {
        ShopServer again = new ShopServer(port, server.shop);
        again.http.start();
        return again;
    }
}
