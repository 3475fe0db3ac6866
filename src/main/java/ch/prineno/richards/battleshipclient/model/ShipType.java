package ch.prineno.richards.battleshipclient.model;

/**
 * The fleet, in placement order, with the number of fields each ship covers.
 */
public enum ShipType {
    CARRIER(5), BATTLESHIP(4), CRUISER(3), SUBMARINE(3), DESTROYER(2);

    private final int size;

    ShipType(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
