/*
 * Top bar for entering a game key and a player name and for starting a game. The fields and the
 * button are exposed through getters so other code can read them and attach the Start action.
 */
package ch.prineno.richards.battleshipclient.view;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class GameBar extends HBox {
  private final Label lblGameKey = new Label("Game key");
  private final TextField txtGameKey = new TextField();
  private final Label lblPlayer = new Label("Player");
  private final TextField txtPlayer = new TextField();
  private final Button btnStart = new Button("Start");

  public GameBar() {
    getStyleClass().add("hbox");

    // Four growing spacers share spare width equally: one before the key field, one between each
    // group and one after Start. This keeps the three groups centred with equal gaps.
    Region[] spacers = new Region[4];
    for (int i = 0; i < spacers.length; i++) {
      spacers[i] = new Region();
      HBox.setHgrow(spacers[i], Priority.ALWAYS);
    }
    getChildren().addAll(spacers[0], lblGameKey, txtGameKey,
        spacers[1], lblPlayer, txtPlayer,
        spacers[2], btnStart,
        spacers[3]);
  }

    public TextField getTxtGameKey() {
        return txtGameKey;
    }

    public TextField getTxtPlayer() {
        return txtPlayer;
    }

    public Button getBtnStart() {
        return btnStart;
    }
}
