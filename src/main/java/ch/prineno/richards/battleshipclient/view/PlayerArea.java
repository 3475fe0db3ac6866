/*
 * Shared layout for one side's board: a name label, a 10 by 10 grid of fixed-size buttons and a
 * ships-sunk label, with subclasses adding the name and the styling. The buttons start disabled
 * and are handed out through getBtnFields for other code to enable and handle.
 */
package ch.prineno.richards.battleshipclient.view;

import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public abstract class PlayerArea extends HBox {
  protected final Label lblWho;
  private final Label lblShips = new Label("Ships sunk");
  private final Label lblShipList = new Label("--");
  /**
   * Indexed [x][y]: x is the grid column and y the row, each from 0 to 9.
   */
  private final Button[][] btnFields = new Button[10][10];

  public PlayerArea(String who) {
    getStyleClass().addAll("hbox", "player");
    lblWho = new Label(who);
    lblWho.getStyleClass().add("who");

    // add label inside a group
    Group whoGroup = new Group();
    whoGroup.getChildren().add(lblWho);

    // add game field
    GridPane playArea = new GridPane();
    for (int x = 0; x < 10; x++) {
      for (int y = 0; y < 10; y++) {
        Button btn = new Button(" ");
        btn.getStyleClass().add("fieldbutton");
        btn.setDisable(true);
        btnFields[x][y] = btn;
        // Equal min, pref and max sizes pin each cell at 40 by 40 so the grid never stretches.
        btn.setMinSize(40,40);
        btn.setPrefSize(40,40);
        btn.setMaxSize(40,40);
        playArea.add(btn, x, y);
      }
    }

    // add info section - ships sunk
    VBox infoArea = new VBox();

    // Growing spacers above and below keep the ships-sunk labels vertically centred.
    Region[] spacers = new Region[2];
    for (int i = 0; i < spacers.length; i++) {
      spacers[i] = new Region();
      VBox.setVgrow(spacers[i], Priority.ALWAYS);
    }

    infoArea.getChildren().addAll(spacers[0], lblShips, lblShipList,
        spacers[1]);

    HBox.setHgrow(infoArea, Priority.ALWAYS);

    getChildren().addAll(whoGroup, playArea, infoArea);
  }

  public Button[][] getBtnFields() {
    return btnFields;
  }

  public void setShipList(String ships) {
    lblShipList.setText(ships);
  }

}
