/*
 * Runs the whole client through Battleship.start and plays it by firing buttons and setting text
 * on the JavaFX thread, then checks texts, style classes and disabled states. The client's
 * requests under /game are parsed as JSON and queued per path in requests. The handler answers
 * each request with the next string a test put in replies for that path, so a test scripts the
 * server by filling replies before or after the click that causes the call. waitFor polls the view
 * until answers that arrive asynchronously have been applied.
 */
package ch.prineno.richards.battleshipclient;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.prineno.richards.battleshipclient.model.ShipType;
import ch.prineno.richards.battleshipclient.view.GameBar;
import ch.prineno.richards.battleshipclient.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the player does, each through Battleship.start as the program joins Model, View and Controller,
 * headless, against a game server on loopback whose replies each test hands in itself.
 */
class BattleshipTest {
    /**
     * Request bodies received, per path and in arrival order, so a test can poll them to check
     * what the client sent; the handler threads and the test thread both use these maps, hence the
     * concurrent types.
     */
    private static final Map<String, BlockingQueue<JSONObject>> requests = new ConcurrentHashMap<>();
    /**
     * Reply bodies waiting per path; each request takes one.
     */
    private static final Map<String, BlockingQueue<String>> replies = new ConcurrentHashMap<>();
    /**
     * Started once for all tests and shared by them.
     */
    private static HttpServer server;

    /**
     * The window from the latest openWindow; the grids below are indexed [x][y], as the join and
     * fire bodies show.
     */
    private View view;
    private Button[][] enemy;
    private Button[][] friendly;

    @BeforeAll
    static void startToolkitAndServer() throws IOException {
        // The JavaFX toolkit must be started once per JVM before any Stage can be built; nothing
        // needs to run at startup.
        Platform.startup(() -> { });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 50003), 0);
        // One context covers every path under /game, and the path tells join, fire and enemyFire
        // apart.
        server.createContext("/game", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is queued before the handler waits for a reply, so a test can inspect it
            // while the client still waits for its answer.
            queue(requests, path).add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String reply = null;
            try {
                // Blocks up to 10 seconds for a test to supply the answer; this is how the
                // enemyFire request can be checked before its reply exists.
                reply = queue(replies, path).poll(10, SECONDS);
            } catch (InterruptedException ignored) {
            }
            // With no reply the answer is status 500 and no body; a length of -1 tells HttpServer
            // there is no body.
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets several requests wait for replies at the same time instead of
        // queueing behind one another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void openWindow() throws Exception {
        // Emptied before each test so requests and replies left from an earlier test are not
        // consumed by this one.
        requests.clear();
        replies.clear();
        // start must run on the FX thread; the scene root it sets up is the View.
        view = read(() -> {
            Stage stage = new Stage();
            new Battleship().start(stage);
            return (View) stage.getScene().getRoot();
        });
        enemy = view.getEnemyArea().getBtnFields();
        friendly = view.getFriendlyArea().getBtnFields();
    }

    @Test
    void startOpensTheStyledWindowAndAsksForTheFirstShip() throws Exception {
        fx(() -> {
            Stage stage = (Stage) view.getScene().getWindow();
            assertTrue(stage.isShowing());
            assertEquals("Battleship!", stage.getTitle());
            assertEquals("Place your carrier (size 5)", status());
            // Exactly two labels read "Ships sunk".
            assertEquals(2, labels(view).stream().filter("Ships sunk"::equals).count());
            // hit and miss are added by hand, and applyCss applies the stylesheet at once, so the
            // three pairwise differences show that plain, hit and miss fields get distinct
            // backgrounds.
            enemy[0][0].getStyleClass().add("hit");
            enemy[0][1].getStyleClass().add("miss");
            view.applyCss();
            assertNotEquals(enemy[0][2].getBackground(), enemy[0][0].getBackground());
            assertNotEquals(enemy[0][2].getBackground(), enemy[0][1].getBackground());
            assertNotEquals(enemy[0][0].getBackground(), enemy[0][1].getBackground());
        });
    }

    @Test
    void startNeedsAValidKeyAndNameAndTheWholeFleet() throws Exception {
        GameBar bar = view.getGameBar();
        fx(() -> {
            // Both fields trim their text: "ab" and " ab " are invalid, " abc " and " bob " valid,
            // so three characters after trimming pass and two fail.
            bar.getTxtGameKey().setText("ab");
            bar.getTxtPlayer().setText(" bob ");
            assertTrue(bar.getTxtGameKey().getStyleClass().contains("invalid"));
            assertFalse(bar.getTxtGameKey().getStyleClass().contains("valid"));
            assertTrue(bar.getTxtPlayer().getStyleClass().contains("valid"));
            view.applyCss();
            assertNotEquals(bar.getTxtGameKey().getBorder(), bar.getTxtPlayer().getBorder());
            bar.getTxtGameKey().setText(" ab ");
            assertTrue(bar.getTxtGameKey().getStyleClass().contains("invalid"));
            bar.getTxtGameKey().setText(" abc ");
            assertTrue(bar.getTxtGameKey().getStyleClass().contains("valid"));
            assertFalse(bar.getTxtGameKey().getStyleClass().contains("invalid"));
            // Valid fields alone do not enable Start; the fleet must be placed too.
            assertTrue(bar.getBtnStart().isDisabled());
        });
        placeFleet();
        fx(() -> {
            assertFalse(bar.getBtnStart().isDisabled());
            bar.getTxtPlayer().setText("bo");
            assertTrue(bar.getBtnStart().isDisabled());
        });
    }

    @Test
    void theFleetIsPlacedInOrderByTwoClicksAShip() throws Exception {
        fx(() -> {
            // A start field is enabled only if the current ship fits to the right or downward: the
            // carrier from (5, 9) ends at x 9, but from (6, 6) either end would be 10.
            assertFalse(friendly[5][9].isDisabled());
            assertTrue(friendly[6][6].isDisabled());
            // The first click marks the start with the ship's letter and leaves only the possible
            // end fields enabled: (2, 0) plus 4 gives (2, 4) and (6, 0), listed in enabled order.
            friendly[2][0].fire();
            assertEquals("C", friendly[2][0].getText());
            assertEquals(List.of(friendly[2][4], friendly[6][0]), enabled(friendly));
            friendly[2][4].fire();
            for (int y = 0; y < 5; y++) {
                assertEquals("C", friendly[2][y].getText());
            }
            assertEquals("Place your battleship (size 4)", status());
            assertTrue(friendly[0][1].isDisabled());
            friendly[0][5].fire();
            assertEquals(List.of(friendly[0][8], friendly[3][5]), enabled(friendly));
            friendly[3][5].fire();
            assertEquals("Place your cruiser (size 3)", status());
            friendly[9][0].fire();
            // From (9, 0) going right would leave the grid, so only the downward end (9, 2)
            // remains.
            assertEquals(List.of(friendly[9][2]), enabled(friendly));
            friendly[9][2].fire();
            assertEquals("Place your submarine (size 3)", status());
            friendly[5][9].fire();
            friendly[7][9].fire();
            assertEquals("Place your destroyer (size 2)", status());
            friendly[0][9].fire();
            friendly[1][9].fire();
            assertEquals("D", friendly[1][9].getText());
            assertEquals("", status());
            assertEquals(List.of(), enabled(friendly));
        });
    }

    @Test
    void startJoinsTheGameAndHandsTheTurnToThePlayer() throws Exception {
        startGame("key1", "ann");
        // placeFleet put ship i at x 0, y i, so each entry of the join body must show that
        // position as horizontal.
        JSONObject join = requests("/game/join").poll(10, SECONDS);
        assertEquals("key1", join.getString("gamekey"));
        assertEquals("ann", join.getString("player"));
        JSONArray ships = join.getJSONArray("ships");
        assertEquals(ShipType.values().length, ships.length());
        for (int i = 0; i < ships.length(); i++) {
            JSONObject ship = ships.getJSONObject(i);
            assertEquals(0, ship.getInt("x"));
            assertEquals(ShipType.valueOf(ship.getString("ship")).ordinal(), ship.getInt("y"));
            assertEquals("horizontal", ship.getString("orientation"));
        }
        fx(() -> {
            // Once join is answered, all 100 enemy fields are open and the game bar is locked.
            assertEquals(100, enabled(enemy).size());
            assertTrue(view.getGameBar().getTxtGameKey().isDisabled());
            assertTrue(view.getGameBar().getTxtPlayer().isDisabled());
            assertTrue(view.getGameBar().getBtnStart().isDisabled());
        });
    }

    @Test
    void shotsAreMarkedOnBothBoardsAndTheTurnComesBack() throws Exception {
        startGame("key1", "ann");
        // Queued before the click, so the handler answers the shot at once.
        replies("/game/fire").add("{\"hit\": true, \"shipsSunk\": [\"DESTROYER\"]}");
        fx(() -> enemy[3][4].fire());
        JSONObject shot = requests("/game/fire").poll(10, SECONDS);
        assertEquals(List.of("key1", "ann", 3, 4), List.of(shot.get("gamekey"), shot.get("player"), shot.get("x"), shot.get("y")));
        waitFor(() -> enemy[3][4].getStyleClass().contains("hit"));
        fx(() -> {
            // While the enemy's shot is pending, the whole enemy board is disabled, and the sunk
            // list shows each name followed by a line break.
            assertEquals(List.of(), enabled(enemy));
            assertTrue(labels(view.getEnemyArea()).contains("DESTROYER\n"));
        });
        // The enemyFire request is checked before its reply is queued; the handler waits
        // meanwhile.
        assertEquals("key1", requests("/game/enemyFire").poll(10, SECONDS).getString("gamekey"));
        replies("/game/enemyFire").add("{\"gameover\": false, \"x\": 4, \"y\": 0}");
        waitFor(() -> status().equals("Your turn!"));
        fx(() -> {
            // The carrier covers x 0 to 4 on row 0, so the enemy shot at (4, 0) is a hit and (5,
            // 0) below is a miss.
            assertTrue(friendly[4][0].getStyleClass().contains("hit"));
            // The field already shot at stays disabled, so 99 of 100 fields reopen.
            assertEquals(99, enabled(enemy).size());
            assertTrue(enemy[3][4].isDisabled());
        });

        // Both replies are queued before the shot, so the whole round runs without further steps
        // from the test.
        replies("/game/fire").add("{\"hit\": false, \"shipsSunk\": [\"DESTROYER\"]}");
        replies("/game/enemyFire").add("{\"gameover\": false, \"x\": 5, \"y\": 0}");
        fx(() -> enemy[7][7].fire());
        waitFor(() -> enemy[7][7].getStyleClass().contains("miss") && friendly[5][0].getStyleClass().contains("miss")
                && status().equals("Your turn!"));
    }

    @Test
    void theGameEndsAtFiveSunkShipsOrWhenTheServerSaysSo() throws Exception {
        startGame("key1", "ann");
        // Five names in shipsSunk, one per ship type, end the game at once.
        replies("/game/fire").add("{\"hit\": true, \"shipsSunk\": [\"CARRIER\", \"BATTLESHIP\", \"CRUISER\", \"SUBMARINE\", \"DESTROYER\"]}");
        fx(() -> enemy[0][0].fire());
        waitFor(() -> status().equals("Game over!"));
        // The client still asks for the enemy's shot after the game ends; (9, 9) lies outside
        // every placed ship, so it is a miss, and the status stays at game over.
        replies("/game/enemyFire").add("{\"gameover\": false, \"x\": 9, \"y\": 9}");
        waitFor(() -> friendly[9][9].getStyleClass().contains("miss"));
        fx(() -> {
            assertEquals("Game over!", status());
            assertEquals(List.of(), enabled(enemy));
        });

        // A second window in the same test, with fresh queues, to reach the other way the game
        // ends.
        openWindow();
        startGame("key2", "bea");
        replies("/game/fire").add("{\"hit\": false, \"shipsSunk\": []}");
        // gameover true on the enemy's shot ends the game; (0, 0) is the carrier's first field, so
        // it is a hit.
        replies("/game/enemyFire").add("{\"gameover\": true, \"x\": 0, \"y\": 0}");
        fx(() -> enemy[0][0].fire());
        waitFor(() -> enemy[0][0].getStyleClass().contains("miss") && friendly[0][0].getStyleClass().contains("hit"));
        fx(() -> {
            assertEquals("Game over!", status());
            assertEquals(List.of(), enabled(enemy));
        });
    }

    /**
     * Places the fleet, queues the join answer before Start is fired, and returns once the turn is
     * the player's.
     */
    private void startGame(String gamekey, String player) throws Exception {
        placeFleet();
        replies("/game/join").add("{\"gameover\": false}");
        fx(() -> {
            view.getGameBar().getTxtGameKey().setText(gamekey);
            view.getGameBar().getTxtPlayer().setText(player);
            view.getGameBar().getBtnStart().fire();
        });
        waitFor(() -> status().equals("Your turn!"));
    }

    /**
     * Places ship i of the fleet from (0, i) to the right, by clicks.
     */
    private void placeFleet() throws Exception {
        fx(() -> {
            for (ShipType shipType : ShipType.values()) {
                friendly[0][shipType.ordinal()].fire();
                // The end field is size - 1 along x on the same row, so ship i fills row i from x
                // 0 and no two ships meet.
                friendly[shipType.getSize() - 1][shipType.ordinal()].fire();
            }
        });
    }

    private String status() {
        // The status label is found by its style class.
        return ((Label) view.lookup(".statuslabel")).getText();
    }

    private static List<String> labels(Node node) {
        // lookupAll also checks the node itself; every match is cast to Label.
        return node.lookupAll(".label").stream().map(label -> ((Label) label).getText()).toList();
    }

    private static List<Button> enabled(Button[][] fields) {
        // Fields come in order of the first index, then the second, which fixes the order of the
        // expected lists.
        return Arrays.stream(fields).flatMap(Arrays::stream).filter(field -> !field.isDisabled()).toList();
    }

    private static BlockingQueue<JSONObject> requests(String path) {
        return queue(requests, path);
    }

    private static BlockingQueue<String> replies(String path) {
        return queue(replies, path);
    }

    private static <T> BlockingQueue<T> queue(Map<String, BlockingQueue<T>> queues, String path) {
        // Whichever side uses a path first creates its queue, so a reply can be queued before its
        // request arrives and a request before a test asks for it.
        return queues.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    private static void fx(Runnable action) throws Exception {
        read(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Runs the action on the FX thread and waits up to 10 seconds; errors thrown there, such as
     * failed assertions, are rethrown here unwrapped so JUnit reports them, and a Callable can
     * only throw Exception types, so the cast holds.
     */
    private static <T> T read(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        try {
            return task.get(10, SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms and fails after 500 failed checks, a bit over 10 seconds.
        for (int i = 0; !read(condition); i++) {
            assertTrue(i < 500, "timed out");
            Thread.sleep(20);
        }
    }
}
