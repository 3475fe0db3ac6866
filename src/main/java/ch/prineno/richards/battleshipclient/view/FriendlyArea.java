/*
 * The player's own board, which also writes ship-placement prompts to the shared status bar
 * through the View passed in.
 */
package ch.prineno.richards.battleshipclient.view;

import ch.prineno.richards.battleshipclient.model.ShipType;

public class FriendlyArea extends PlayerArea {
  private final View view; // needed for setting status

  public FriendlyArea(View view) {
    super("Friendly");
    this.view = view;
    getStyleClass().addAll("friendly");
    lblWho.getStyleClass().add("friendlytext");
  }

  public void instructPlaceShip(ShipType shipType) {
    // A null ship type clears the status instead of prompting.
    if (shipType == null) {
      view.setGameStatus("");
    } else {
      // The type name is lowercased, giving "Place your <name> (size N)".
      view.setGameStatus(String.format("Place your %s (size %d)",
          shipType.toString().toLowerCase(), shipType.getSize()));
    }
  }

}
