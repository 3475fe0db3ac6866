package ch.prineno.richards.battleshipclient.model;

public class Ship {
    private final ShipType shipType;
    private final int x, y;
    private final boolean isHorizontal;
    public Ship(ShipType shipType, int x, int y, boolean isHorizontal) {
        this.shipType = shipType;
        this.x = x;
        this.y = y;
        this.isHorizontal = isHorizontal;
    }

    /**
     * A horizontal ship at (2, 3) of size 4 covers x 2 to 5 on y 3, so hit(5, 3) is true and
     * hit(6, 3) false.
     */
    public boolean hit(int x, int y) {
        // x, y defines the hit field
        // One of the coordinates must match one of the coordinates in the ship
        // and the other within the range of the length of the ship, starting
        // at the ship's corresponding coordinate for its size
        if (isHorizontal) {
            return hitsShip(x, y, this.x, this.y, shipType.getSize());
        } else {
            // For a vertical ship, x and y swap roles, so the ship runs along y.
            return hitsShip(y, x, this.y, this.x, shipType.getSize());
        }
    }

    private boolean hitsShip(int shotAlong, int shotAcross, int shipAlong, int shipAcross, int size) {
        // The last covered cell is shipAlong + size - 1, so a size 1 ship covers only its start cell.
        return shotAcross == shipAcross && shotAlong >= shipAlong && shotAlong <= shipAlong + size - 1;
    }

    public ShipType getShipType() {
        return shipType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

}
