#!/usr/bin/env python3
"""Stand-in for the game server, which is not part of this project: it plays the opponent itself.

Start: python3 stubs/game_server.py (listens on 127.0.0.1:50003).
/game/join keeps the player's fleet under the game key, places its own fleet at random and prints it.
/game/fire scores the player's shot against that fleet. /game/enemyFire waits for the player's shot
of this turn, then shoots at a field of the player's board not shot at before. Anything it cannot
answer (unknown game key or path, bad body) gets status 400.
"""
import json
import random
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SIZES = {"CARRIER": 5, "BATTLESHIP": 4, "CRUISER": 3, "SUBMARINE": 3, "DESTROYER": 2}
BOARD = {(x, y) for x in range(10) for y in range(10)}
games = {}
turns = threading.Condition()


def fields(name, x, y, horizontal):
    return {(x + i, y) if horizontal else (x, y + i) for i in range(SIZES[name])}


def place_own_fleet():
    fleet = {}
    for name in SIZES:
        while True:
            ship = fields(name, random.randrange(10), random.randrange(10), random.random() < 0.5)
            if ship <= BOARD and not any(ship & placed for placed in fleet.values()):
                fleet[name] = ship
                break
    return fleet


def sunk(game):
    return [name for name, ship in game["own"].items() if ship <= game["shots"]]


def join(data):
    player = set()
    for ship in data["ships"]:
        player |= fields(ship["ship"], int(ship["x"]), int(ship["y"]), ship["orientation"] == "horizontal")
    game = {"player": player, "own": place_own_fleet(), "shots": set(), "fired": 0, "enemyShots": set()}
    with turns:
        games[data["gamekey"]] = game
    print(f"game {data['gamekey']}, player {data['player']}: own fleet { {name: sorted(ship) for name, ship in game['own'].items()} }", flush=True)
    return {"gameover": False}


def fire(data):
    with turns:
        game = games[data["gamekey"]]
        shot = (int(data["x"]), int(data["y"]))
        game["shots"].add(shot)
        game["fired"] += 1
        turns.notify_all()
        return {"hit": any(shot in ship for ship in game["own"].values()), "shipsSunk": sunk(game)}


def enemy_fire(data):
    with turns:
        game = games[data["gamekey"]]
        if not turns.wait_for(lambda: game["fired"] > len(game["enemyShots"]), timeout=170):
            raise ValueError("the player has not fired")
        x, y = random.choice(sorted(BOARD - game["enemyShots"]))
        game["enemyShots"].add((x, y))
        gameover = game["player"] <= game["enemyShots"] or len(sunk(game)) == len(SIZES)
        return {"gameover": gameover, "x": x, "y": y}


ACTIONS = {"/game/join": join, "/game/fire": fire, "/game/enemyFire": enemy_fire}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            data = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
            status, reply = 200, ACTIONS[self.path](data)
        except (KeyError, ValueError, TypeError, IndexError) as e:
            status, reply = 400, {"error": repr(e)}
        body = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 50003), Handler).serve_forever()
