/*
 * Root layout stacking the game bar, the status bar, the enemy board and the friendly board, and
 * it builds and shows the stage on construction. Other code reaches the parts through getters.
 */
package ch.prineno.richards.battleshipclient.view;

import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class View extends VBox {
    private final Stage stage;
    private final GameBar gameBar;
    private final GameStatusBar statusBar;
    private final EnemyArea enemyArea;
    private final FriendlyArea friendlyArea;

    public View(Stage stage) {

        this.stage = stage;
        getStyleClass().addAll("view", "vbox");

        gameBar = new GameBar();
        statusBar = new GameStatusBar();
        enemyArea = new EnemyArea();
        // Passing this lets the friendly board write prompts to the status bar.
        friendlyArea = new FriendlyArea(this);
        getChildren().addAll(gameBar, statusBar, enemyArea, friendlyArea);
        Scene scene = new Scene(this);
        // Battleship.css is resolved next to this class; if it is missing, getResource returns
        // null and construction fails.
        scene.getStylesheets().add(getClass().getResource("Battleship.css").toExternalForm());
        stage.setTitle("Battleship!");
        stage.setScene(scene);
        stage.show();
    }

    public void start() {
        stage.show();
    }

    public void setGameStatus(String status) {
        statusBar.setStatus(status);
    }

    public GameBar getGameBar() {return gameBar;}

    public EnemyArea getEnemyArea() {
        return enemyArea;
    }

    public FriendlyArea getFriendlyArea() {
        return friendlyArea;
    }

}
