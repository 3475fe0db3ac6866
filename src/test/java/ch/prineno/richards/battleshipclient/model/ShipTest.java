/*
 * Checks which fields a ship covers, given its type, start field and a flag for horizontal, and
 * that Model.isHit finds hits on any placed ship.
 */
package ch.prineno.richards.battleshipclient.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShipTest {
    @Test
    void horizontalShipCoversItsRowFromStartToLastField() {
        Ship battleship = new Ship(ShipType.BATTLESHIP, 2, 3, true);
        assertTrue(battleship.hit(2, 3));
        // The last field is 2 + 4 - 1 = 5; the cases below lie one field beyond each end and one
        // row off.
        assertTrue(battleship.hit(5, 3));
        assertFalse(battleship.hit(1, 3));
        assertFalse(battleship.hit(6, 3));
        assertFalse(battleship.hit(3, 4));
    }

    @Test
    void verticalShipCoversItsColumnFromStartToLastField() {
        Ship destroyer = new Ship(ShipType.DESTROYER, 7, 8, false);
        assertTrue(destroyer.hit(7, 8));
        // The last field is 8 + 2 - 1 = 9, the grid's last row.
        assertTrue(destroyer.hit(7, 9));
        assertFalse(destroyer.hit(7, 7));
        assertFalse(destroyer.hit(8, 8));
    }

    @Test
    void modelIsHitChecksEveryPlacedShip() {
        Model model = new Model();
        // The ship map is filled directly, keyed by type.
        model.getShips().put(ShipType.CARRIER, new Ship(ShipType.CARRIER, 0, 0, true));
        model.getShips().put(ShipType.CRUISER, new Ship(ShipType.CRUISER, 9, 5, false));
        // The carrier covers x 0 to 4 on row 0 and the cruiser y 5 to 7 in column 9, so (5, 0) and
        // (9, 8) miss.
        assertTrue(model.isHit(4, 0));
        assertTrue(model.isHit(9, 7));
        assertFalse(model.isHit(5, 0));
        assertFalse(model.isHit(9, 8));
    }
}
