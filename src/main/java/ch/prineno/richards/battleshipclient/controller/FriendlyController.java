package ch.prineno.richards.battleshipclient.controller;

import ch.prineno.richards.battleshipclient.model.Model;
import ch.prineno.richards.battleshipclient.model.Ship;
import ch.prineno.richards.battleshipclient.model.ShipType;
import ch.prineno.richards.battleshipclient.view.FriendlyArea;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;

/**
 * Klasse, welche die Event-Verarbeitung und GUI-Aktualisierungen des rechten Bereichs,
 * welcher das eigene Spielfeld enthält, durchführt. Beinhaltet auch die Event-Verarbeitung
 * des Schiffsetzens zu Spielbeginn.
 */
public class FriendlyController {
    private final Model model;
    private final GameBarController gameBarController;
    private final FriendlyArea friendlyArea;
    private final Button[][] btnFields;

    /**
     * Gibt an welcher Feld bereits vom Schiff eines Spielers belegt ist.
     */
    private final boolean[][] fieldsUsed = new boolean[10][10];

    /**
     * Index des Schiffes, welches der Spieler als nächstes platzieren muss.
     */
    private int indexShipToPlace = 0;

    /**
     * Gibt an ob der Spieler das Schiff zum ersten oder zweiten mal anklickt.
     */
    private boolean shipFirstClick = true;

    /**
     * Koordinaten des Feldes, welchen der Spieler beim Setzen des ersten Schiffsabschnittes angeklickt hat.
     */
    private int firstClickX, firstClickY;

    /**
     * Erstellt einen neuen FriendlyController und setzt die Listeners, um die Event-Verarbeitung durchführen zu können
     * und die Schiffe zu platzieren.
     *
     * @param model        Model
     * @param gbc          GameBarController
     * @param friendlyArea FriendlyArea
     */
    public FriendlyController(Model model, GameBarController gbc, FriendlyArea friendlyArea) {
        this.model = model;
        this.gameBarController = gbc;
        this.friendlyArea = friendlyArea;

        btnFields = friendlyArea.getBtnFields();

        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                btnFields[x][y].setOnAction(this::buttonHandler);
            }
        }

        // This starts placement with the first ShipType; the declaration order of the enum is the
        // placement order.
        placeShip();
    }

    /**
     * Markiert ein vom Gegner beschossenes Feld als Treffer oder Fehlschuss.
     *
     * @param x x-Koordinate des Schusses
     * @param y y-Koordinate des Schusses
     */
    public void setShot(int x, int y) {
        // Whether it is a hit is decided by the model, not by the reply that delivered the
        // coordinates.
        btnFields[x][y].getStyleClass().add(model.isHit(x, y) ? "hit" : "miss");
    }

    /**
     * Führt die Event-Verarbeitung durch, wenn irgend ein Button im rechten Bereich ausgewählt wurde.
     *
     * @param e Event, welches den Button ausgewählt hat.
     */
    private void buttonHandler(ActionEvent e) {
        // ermittle die Koordinaten des angeklickten Buttons im Spielfeld
        int btnX = -1, btnY = -1;
        for (int x = 0; x < 10 && btnX == -1; x++) {
            for (int y = 0; y < 10 && btnY == -1; y++) {
                if (btnFields[x][y] == e.getSource()) {
                    btnX = x;
                    btnY = y;
                }
            }
        }

        // The index is always in range here, because after the last ship placeShip disables every
        // button.
        ShipType shipType = ShipType.values()[indexShipToPlace];

        if (shipFirstClick) {
            // Schiff wurde zum ersten mal angeklickt:
            // nur zwei Buttons aktivieren (Wo der Spieler als Nächstes klicken kann)
            disableAll();
            firstClickX = btnX;
            firstClickY = btnY;
            // The field is labelled with the first letter of the ship type's name.
            btnFields[btnX][btnY].setText(shipType.name().substring(0, 1));

            // aktiviere vertikalen Button
            int secondY = btnY + shipType.getSize() - 1;
            // The end field must lie on the board and every field after the start must be free.
            // Example: size 4 at (2,3) checks y 4 to 6 and enables (2,6). For size 1 the clicked
            // field itself becomes enabled again.
            boolean enable = secondY < 10;
            for (int y = btnY + 1; y <= secondY; y++) {
                enable = enable && !fieldsUsed[btnX][y];
            }
            if (enable) {
                btnFields[btnX][secondY].setDisable(false);
            }

            // aktiviere horizontalen Button
            int secondX = btnX + shipType.getSize() - 1;
            enable = secondX < 10;
            for (int x = btnX + 1; x <= secondX; x++) {
                enable = enable && !fieldsUsed[x][btnY];
            }
            if (enable) {
                btnFields[secondX][btnY].setDisable(false);
            }

            // From here on only the one or two end buttons enabled above can be clicked.
            shipFirstClick = false; // markiere, dass der Spieler das Schiff jetzt zum zweiten mal anklickt
        } else {
            // Schiff wurde zum zweiten mal angeklickt:
            // Schiff auf Spielfeld eintragen und als Nächstes das nächste Schiff platzieren
            for (int x = firstClickX; x <= btnX; x++) {
                // Only an end field to the right or below is clickable, so btnX >= firstClickX and
                // btnY >= firstClickY, and this loop fills exactly one row or column.
                for (int y = firstClickY; y <= btnY; y++) {
                    fieldsUsed[x][y] = true;
                    btnFields[x][y].setText(shipType.name().substring(0, 1));
                }
            }
            // An unchanged y means the ship extends along x; a size-1 ship therefore counts as
            // horizontal.
            boolean isHorizontal = firstClickY == btnY;
            Ship ship = new Ship(shipType, firstClickX, firstClickY, isHorizontal);
            // The ship is stored under its type, so each type can hold at most one ship.
            model.getShips().put(shipType, ship);

            indexShipToPlace++;
            placeShip();
        }
    }

    /**
     * Platziert das nächste Schiff, welches vom Spieler auf dem Spielfeld platziert werden muss.<br>
     *
     * Wenn alle Schiffe bereits platziert wurden, so wird das Spielfeld deaktiviert und gemeldet, dass alle Schiffe
     * gültig platziert wurden.
     */
    private void placeShip() {
        if (indexShipToPlace < ShipType.values().length) { // Es gibt noch Schiffe, welche platziert werden müssen
            ShipType shipType = ShipType.values()[indexShipToPlace];
            friendlyArea.instructPlaceShip(shipType);
            enableButtonsFirstClick(shipType.getSize());
            shipFirstClick = true;
        } else { // Alle Schiffe wurden platziert
            // This is the only place that sets the flag; it enables the start button together with
            // the name and key checks.
            gameBarController.shipsValid.set(true);
            // Es wird keine Anweisung mehr angezeigt, daher kann im rechten Bereich das Spielfeld angezeigt werden:
            // deaktiviere diesesmal alle Buttons im rechten Bereich
            friendlyArea.instructPlaceShip(null);
            disableAll();
        }
    }

    /**
     * Deaktiviert alle Buttons, die der Spieler nicht als erstes anklicken kann, um Schiff richtig zu platzieren.
     *
     * @param shipSize Grösse des Schiffes, welches platziert werden muss.
     */
    private void enableButtonsFirstClick(int shipSize) {
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // A start is disabled when neither direction fits on the board. Example: size 5
                // disables x and y both above 5. A used field in either direction, clipped to the
                // board, also disables it, so every enabled start has at least one free end.
                boolean disable = x > 10 - shipSize && y > 10 - shipSize;
                for (int i = x; i < x + shipSize && i < 10; i++) {
                    disable |= fieldsUsed[i][y];
                }
                for (int i = y; i < y + shipSize && i < 10; i++) {
                    disable |= fieldsUsed[x][i];
                }

                btnFields[x][y].setDisable(disable);
            }
        }
    }

    /**
     * Deaktiviert alle Buttons im rechten Bereich.
     */
    private void disableAll() {
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                btnFields[x][y].setDisable(true);
            }
        }
    }
}
