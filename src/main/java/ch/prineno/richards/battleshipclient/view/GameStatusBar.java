/*
 * Status line whose text other code sets through setStatus, while a looping animation makes the
 * label pulse.
 */
package ch.prineno.richards.battleshipclient.view;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

public class GameStatusBar extends HBox {
    private final Label lblStatus = new Label();
  public GameStatusBar() {
    getStyleClass().add("hbox");
    getChildren().add(lblStatus);
    lblStatus.getStyleClass().add("statuslabel");
      // Opacity rises from 0.2 to 1 over two seconds and falls back over the next two, which gives
      // a four-second pulse.
      Timeline timeline = new Timeline(
              new KeyFrame(Duration.ZERO, new KeyValue(lblStatus.opacityProperty(), 0.2)),
              new KeyFrame(Duration.seconds(2), new KeyValue(lblStatus.opacityProperty(), 1)),
              new KeyFrame(Duration.seconds(4), new KeyValue(lblStatus.opacityProperty(), 0.2)));
      // Runs for the life of the bar from construction on, and text changes do not restart it.
      timeline.setCycleCount(Animation.INDEFINITE);
      timeline.play();

  }

  public void setStatus(String text) {
    lblStatus.setText(text);
  }
}
