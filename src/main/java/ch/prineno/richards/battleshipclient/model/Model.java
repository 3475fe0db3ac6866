package ch.prineno.richards.battleshipclient.model;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the placed ships and game identity and talks to the server over HTTP. Replies arrive
 * asynchronously through the two properties, not as return values.
 */
public class Model {
    private static final String server = System.getenv().getOrDefault("BATTLESHIP_SERVER", "battleship.example");
    private static final int port = 50003;

    private String gamekey;
    private String player;
    private boolean gameOver = false;

    private final Map<ShipType, Ship> ships = new HashMap<>();
    /**
     * Returns the live map, so ships put here before startGame are the ones sent to the server.
     */
    public Map<ShipType, Ship> getShips() {
        return ships;
    }

    private final SimpleObjectProperty<JSONObject> lastShot = new SimpleObjectProperty<>();
    private final SimpleObjectProperty<JSONObject> serverReply = new SimpleObjectProperty<>();

    /**
     * gamekey and player are stored first because fire and enemyFire reuse them. The join reply
     * arrives via serverReply.
     */
    public void startGame(String gamekey, String player) {
        this.gamekey = gamekey;
        this.player = player;
        URI uri = makeURI("/game/join");
        JSONObject data = new JSONObject(); // create JSON Object for data transfer
        data.put("gamekey", gamekey);
        data.put("player", player);
        data.put("ships", getShipArray());
        sendToServer(uri, data, true);
    }

    /**
     * Checks only the local ships, with no server call, and stops at the first ship covering (x,
     * y).
     */
    public boolean isHit(int x, int y) {
        boolean isHit = false;
        for (Ship ship : ships.values()) {
            if (ship.hit(x, y)) {
                isHit = true;
                break;
            }
        }
        return isHit;
    }


    /**
     * The result arrives via lastShot, not serverReply. Failures still arrive via serverReply.
     */
    public void fire(int x, int y) {
        JSONObject data = new JSONObject(); // create JSON Object for data transfer
        data.put("gamekey", gamekey);
        data.put("player", player);
        data.put("x", x);
        data.put("y", y);
        // Send the player's last shot to the Server and see if it is a hit
        URI uri = makeURI("/game/fire");
        sendToServer(uri, data, false);
    }

    public void enemyFire() {
        // Tell the Server to fire again
        URI uri = makeURI("/game/enemyFire");
        JSONObject data = new JSONObject(); // create JSON Object for data transfer
        data.put("gamekey", gamekey);
        data.put("player", player);
        sendToServer(uri, data, true);
    }

    /**
     * Returns immediately because the request runs on a new thread. Listeners of both properties
     * are called on that thread, not the JavaFX application thread.
     */
    private void sendToServer(URI uri, JSONObject data, boolean setServerReply) {
        HttpClient client = HttpClient.newBuilder().build();
        // If no reply comes within 3 minutes, send throws and the timeout is reported as an error.
        HttpRequest request = HttpRequest.newBuilder().uri(uri).
                timeout(Duration.of(3, ChronoUnit.MINUTES)).
                POST(HttpRequest.BodyPublishers
                        .ofString(data.toString()))
                .build();
        // send the request in a background process and wait for the response from the Server.
        // If setServerReply is set, the reply is provided via serverReply, which the Controller
        // is listening to, otherwise via lastShot. Errors are always provided via serverReply.
        // Runnable is a single method interface
        Runnable doit = () -> {
            HttpResponse<String> response = null;
            try {
                response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Any other status becomes an exception, so it takes the same error path as
                // network failures. A body that is not valid JSON does too.
                if (response.statusCode() == 200) {
                    // Everything went ok
                    if (setServerReply)
                        serverReply.set(new JSONObject(response.body()));
                    else {
                        lastShot.set(new JSONObject(response.body()));
                    }
                } else
                    throw new Exception("Response code " + response.statusCode());
            } catch (Exception e) {
                // Errors carry the single key "Error", holding the exception text.
                JSONObject error = new JSONObject();
                error.put("Error", e.toString());
                serverReply.set(error);
            }
        };
        new Thread(doit).start();
    }

    /**
     * The order follows HashMap iteration, so it is not fixed.
     */
    private JSONArray getShipArray() {
        JSONArray shipArray = new JSONArray();
        for (Ship ship : ships.values()) {
            JSONObject shipObject = new JSONObject();
            shipObject.put("ship", ship.getShipType());
            shipObject.put("x", ship.getX());
            shipObject.put("y", ship.getY());
            shipObject.put("orientation", ship.isHorizontal() ? "horizontal" : "vertical");
            shipArray.put(shipObject);
        }
        return shipArray;
    }

    private URI makeURI(String path) {
        URI uri = null;
        try {
            // With a fixed port, only a malformed path or BATTLESHIP_SERVER setting can make this
            // fail, so the checked exception is wrapped.
            uri = new URI("http://" + server + ':' + port + path);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e); // should never happen...
        }
        return uri;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * The model never sets this itself. Only callers change it.
     */
    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }


    public SimpleObjectProperty<JSONObject> serverReplyProperty() {
        return serverReply;
    }

    public SimpleObjectProperty<JSONObject> lastShotProperty() {
        return lastShot;
    }
}
