/**
 * Declares the JavaFX, JSON and HTTP modules needed, exporting just the launcher package.
 */
module battleship.client {
    requires javafx.base;
    requires javafx.controls;
    requires javafx.graphics;
    requires org.json;
    requires java.net.http;

    exports ch.prineno.richards.battleshipclient;
}
