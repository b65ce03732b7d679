/*
 * Stand-in for the outside class lib.Connector that the client imports: it hands on to
 * MicroEmulator's javax.microedition.io.Connector.
 */
package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Connector {

    private Connector() {
    }

    public static Connection open(String url) throws IOException {
        return javax.microedition.io.Connector.open(url);
    }
}
