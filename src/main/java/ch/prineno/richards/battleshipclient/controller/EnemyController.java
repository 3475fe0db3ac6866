package ch.prineno.richards.battleshipclient.controller;

import ch.prineno.richards.battleshipclient.model.Model;
import ch.prineno.richards.battleshipclient.view.EnemyArea;
import ch.prineno.richards.battleshipclient.view.View;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Klasse, welche die Event-Verarbeitung und GUI-Aktualisierungen des linken Bereichs,
 * welcher die Spielfelder des Gegners enthält, durchführt.
 */
public class EnemyController {
    private final View view;
    private final Controller controller;
    private final Model model;
    private final EnemyArea enemyArea;
    /**
     * Indexed as [x][y] and assumed to be 10 by 10, like every loop in this class.
     */
    private final Button[][] btnFields;

    /**
     * Speichert die Spielfeldkoordinaten des zuletzt angeklickten Buttons.
     */
    private int lastX, lastY;

    /**
     * Gibt an, auf welche Felder bereits geschossen wurde.
     */
    private final boolean[][] fieldsShot = new boolean[10][10];

    /**
     * Erstellt einen neuen EnemyController und setzt die Listeners, um die Event-Verarbeitung durchführen zu können.
     *
     * @param view       View
     * @param controller Controller
     * @param model      Model
     * @param enemyArea  EnemyArea
     */
    public EnemyController(View view, Controller controller, Model model, EnemyArea enemyArea) {
        this.view = view;
        this.controller = controller;
        this.model = model;
        this.enemyArea = enemyArea;

        btnFields = enemyArea.getBtnFields();

        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                btnFields[x][y].setOnAction(this::buttonHandler);
            }
        }

        // Model changes are handled through Platform.runLater, so the model may set these
        // properties from any thread while the GUI is only touched on the JavaFX thread.
        model.serverReplyProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> controller.playGame(newValue)));
        model.lastShotProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> receiveFireResult(newValue)));
    }

    /**
     * Führt die Event-Verarbeitung durch, wenn irgend ein Button im linken Bereich ausgewählt wurde.
     *
     * @param e Event, welches den Button ausgewählt hat.
     */
    private void buttonHandler(ActionEvent e) {
        // The board is locked before firing so that no second shot can be made until the opponent
        // has answered.
        disableAll(true);
        view.setGameStatus("");
        Button btn = (Button) e.getSource();

        // ermittle die Koordinaten des angeklickten Buttons im Spielfeld
        lastX = -1;
        lastY = -1;
        for (int x = 0; x < 10 && lastX == -1; x++) {
            for (int y = 0; y < 10 && lastY == -1; y++) {
                if (btnFields[x][y] == btn) {
                    lastX = x;
                    lastY = y;
                }
            }
        }

        fieldsShot[lastX][lastY] = true;
        // lastX and lastY must be set before firing, because receiveFireResult later marks exactly
        // that field.
        model.fire(lastX, lastY);
        model.enemyFire();
    }

    /**
     * Markiert das zuletzt beschossene Feld als Treffer oder Fehlschuss und zeigt die versenkten Schiffe an.
     *
     * @param reply JSONObject mit dem Resultat des eigenen Schusses
     */
    private void receiveFireResult(JSONObject reply) {
        boolean hit = reply.getBoolean("hit");
        // This always marks the most recently clicked field, not coordinates taken from the reply.
        btnFields[lastX][lastY].getStyleClass().add(hit ? "hit" : "miss");

        JSONArray shipsSunk = reply.getJSONArray("shipsSunk");
        // Five or more sunk ships end the game; with fewer, a game that has already ended stays
        // over.
        controller.endGame(shipsSunk.length() >= 5);

        StringBuilder shipList = new StringBuilder();
        for (int i = 0; i < shipsSunk.length(); i++) {
            shipList.append(shipsSunk.getString(i)).append("\n");
        }
        enemyArea.setShipList(shipList.toString());
    }

    /**
     * Ermöglicht dem Spieler den nächsten Schuss, nachdem der Gegner geschossen hat.
     */
    public void shoot() {
        // Fields that have already been shot at stay disabled.
        disableAll(false);
        view.setGameStatus("Your turn!");
    }

    /**
     * Aktiviert oder deaktiviert alle Buttons im linken Bereich.
     *
     * @param disable {@code true} um alle Buttons zu deaktivieren, {@code false} um alle noch nicht beschossenen
     *                Buttons zu aktivieren
     */
    private void disableAll(boolean disable) {
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                enemyArea.getBtnFields()[x][y].setDisable(disable || fieldsShot[x][y]);
            }
        }
    }
}
