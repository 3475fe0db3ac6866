package ch.prineno.richards.battleshipclient.controller;

import ch.prineno.richards.battleshipclient.model.Model;
import ch.prineno.richards.battleshipclient.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller-Klasse, die für die Event-Verarbeitung zwischen View und Model zuständig ist.
 */
public class Controller {
    private final Model model;
    private final View view;

    private final GameBarController gameBarController;
    private final EnemyController enemyController;
    private final FriendlyController friendlyController;

    /**
     * Erstellt einen neuen Controller.
     *
     * @param model Model
     * @param view  View
     */
    public Controller(Model model, View view) {
        this.model = model;
        this.view = view;
        // This is created first because FriendlyController reports finished ship placement through
        // its shipsValid flag.
        this.gameBarController = new GameBarController(model, view.getGameBar());
        this.enemyController = new EnemyController(view, this, model, view.getEnemyArea());
        this.friendlyController = new FriendlyController(model, this.gameBarController, view.getFriendlyArea());
    }

    /**
     * Führt allfällige Änderungen am GUI durch, wenn das Spiel geendet hat.
     *
     * @param endGame {@code true}, wenn das Spiel geendet hat, sonst {@code false}
     */
    public void endGame(boolean endGame) {
        if (endGame) {
            // Game over is only ever set, never cleared, so a later call with false still shows
            // the status.
            model.setGameOver(true);
        }
        if (model.isGameOver()) {
            view.setGameStatus("Game over!");
        }
    }

    /**
     * Verarbeitet eine Antwort vom Server, welche beschreibt, wie der andere Spieler geschossen hat.
     * Wenn das Spiel nicht geendet hat, so ist der Spieler wieder am Zug.
     *
     * @param reply JSONObject das die Antwort des Servers enthält
     */
    public void playGame(JSONObject reply) {
        // This is read before the coordinates so that a game-ending reply never re-enables the
        // enemy board below.
        endGame(reply.getBoolean("gameover"));
        // Missing coordinates leave the own board unmarked and show the exception as status, but
        // the turn still passes to the player.
        try {
            int x = reply.getInt("x");
            int y = reply.getInt("y");
            friendlyController.setShot(x, y);
        } catch (JSONException e) {
            view.setGameStatus(e.toString());
        }
        if (!model.isGameOver()) {
            enemyController.shoot();
        }
    }
}
