/*
 * Enemy board: a PlayerArea labelled Enemy with enemy-specific styling.
 */
package ch.prineno.richards.battleshipclient.view;

public class EnemyArea extends PlayerArea {
  public EnemyArea() {
    super("Enemy");
    getStyleClass().addAll("enemy");
    lblWho.getStyleClass().add("enemytext");
  }
}
