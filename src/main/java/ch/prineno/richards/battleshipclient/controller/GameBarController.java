package ch.prineno.richards.battleshipclient.controller;

import ch.prineno.richards.battleshipclient.model.Model;
import ch.prineno.richards.battleshipclient.view.GameBar;

import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;

/**
 * Klasse, welche die Event-Verarbeitung und GUI-Aktualisierungen der Toolbar durchführt.
 */
public class GameBarController {
    private final Model model;
    private final GameBar gameBar;

    /**
     * Gibt an, ob der Spielfeldschlüssel gültig ist.<br>
     * {@code true} wenn der Spielfeldschlüssel gültig ist, sonst {@code false}.
     */
    private final SimpleBooleanProperty gameKeyValid = new SimpleBooleanProperty();

    /**
     * Gibt an, ob der Spielername gültig ist.<br>
     * {@code true} wenn der Spielername gültig ist, sonst {@code false}.
     */
    private final SimpleBooleanProperty playerValid = new SimpleBooleanProperty();

    /**
     * Gibt an, ob alle Schiffe des Spielers gültig auf dem Spielfeld platziert wurden.<br>
     * {@code true} wenn alle Schiffe korrekt platziert wurden, sonst {@code false}.
     */
    final SimpleBooleanProperty shipsValid = new SimpleBooleanProperty(false);

    /**
     * Gibt an, ob das Spiel noch am Einrichten ist.<br>
     * Das Spiel ist noch am Einrichten, bis der Spieler es über den Start-Button startet.
     * {@code true} wenn das Spiel noch am Einrichten ist, sonst {@code false}.
     */
    private final SimpleBooleanProperty gameSetup = new SimpleBooleanProperty(true);

    /**
     * Erstellt einen neuen GameBarController und setzt die Listeners, um die Event-Verarbeitung und GUI-Aktualisierung durchführen
     * zu können.
     *
     * @param model   Model
     * @param gameBar GameBar
     */
    public GameBarController(Model model, GameBar gameBar) {
        this.model = model;
        this.gameBar = gameBar;
        // The listeners fire only when the text changes, so both flags start as false and no valid
        // or invalid class is set until the player types.
        gameBar.getTxtGameKey().textProperty().addListener(this::validateGameKey);
        gameBar.getTxtPlayer().textProperty().addListener(this::validatePlayer);
        // Start is clickable only while key, name and ships are all valid and setup is still
        // running. After the first start, gameSetup keeps it disabled for good.
        gameBar.getBtnStart().disableProperty().bind(gameKeyValid.and(playerValid.and(shipsValid.and(gameSetup))).not());

        gameBar.getBtnStart().setOnAction(e -> {
            // The untrimmed text is passed on, even though validity is checked on the trimmed
            // text.
            model.startGame(gameBar.getTxtGameKey().getText(), gameBar.getTxtPlayer().getText());

            // The key and name are locked so they cannot change after the game has started.
            gameBar.getTxtGameKey().setDisable(true);
            gameBar.getTxtPlayer().setDisable(true);
            gameSetup.set(false);
        });
    }

    /**
     * Wenn sich der Text, den der Spieler als Spielfeldschlüssel eingibt ändert, so wird überprüft ob der Spielfeldschlüssel
     * gültig ist. Die Border um das Textfeld nimmt je nachdem die CSS-Klasse {@code "valid"} oder {@code "invalid"} an.
     *
     * @param observable von welchem Observable das Event ausgegangen ist
     * @param oldValue   alter Wert
     * @param newValue   neuer Wert
     */
    private void validateGameKey(Observable observable, String oldValue, String newValue) {
        // wenn Spielfeldschlüssel eine Mindestlaenge von 3 Zeichen aufweist ist er gueltig
        boolean valid = newValue.trim().length() >= 3;
        // Example: " ab " trims to 2 characters and is invalid; " abc " is valid and is sent with
        // its spaces.
        gameKeyValid.set(valid);
        ObservableList<String> styleclasses = gameBar.getTxtGameKey().getStyleClass();
        // Both classes are removed first, so exactly one of valid or invalid remains on the field.
        styleclasses.remove("valid");
        styleclasses.remove("invalid");
        if (valid) {
            styleclasses.add("valid");
        } else {
            styleclasses.add("invalid");
        }
    }

    /**
     * Wenn sich der Text, den der Spieler als Spielername eingibt ändert, so wird überprüft ob der Spielername gültig ist.
     * Die Border um das Textfeld nimmt je nachdem die CSS-Klasse {@code "valid"} oder {@code "invalid"} an.
     *
     * @param observable von welchem Observable das Event ausgegangen ist
     * @param oldValue   alter Wert
     * @param newValue   neuer Wert
     */
    private void validatePlayer(Observable observable, String oldValue, String newValue) {
        // The same rule as for the game key applies: at least 3 characters after trimming.
        boolean valid = newValue.trim().length() >= 3;
        playerValid.set(valid);
        ObservableList<String> styleclasses = gameBar.getTxtPlayer().getStyleClass();
        styleclasses.remove("valid");
        styleclasses.remove("invalid");
        if (valid) {
            styleclasses.add("valid");
        } else {
            styleclasses.add("invalid");
        }
    }
}
