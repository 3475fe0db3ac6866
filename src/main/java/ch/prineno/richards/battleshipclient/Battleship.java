package ch.prineno.richards.battleshipclient;

import ch.prineno.richards.battleshipclient.controller.Controller;
import ch.prineno.richards.battleshipclient.model.Model;
import ch.prineno.richards.battleshipclient.view.View;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Mainklasse zum Starten des Spiels.
 */
public class Battleship extends Application {
    /**
     * Mainmethode, die das Programm startet.
     *
     * @param args werden nicht verwendet
     */
    public static void main(String[] args) {
        // The command-line arguments are not passed on, so the application never sees them.
        launch();
    }

    @Override
    public void start(Stage primaryStage) {
        Model model = new Model();
        View view = new View(primaryStage);
        // The controller needs no reference because its constructor attaches all handlers and
        // listeners, which keep it alive.
        new Controller(model, view);
        // The window is shown only after every handler has been attached.
        view.start();
    }
}
