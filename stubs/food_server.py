#!/usr/bin/env python3
"""Stand-in for the food database download server, which can't be had here.

At start it builds the food database (SQLite, user_version 0) from food_db.sql beside this file,
then serves it over HTTP on 127.0.0.1 at /db/<name> (the app asks for /db/diet_en), with its
Content-Length so the app can show progress. Any other path answers 404.

    python3 stubs/food_server.py [port]        (default port 8765)
"""
import http.server
import os
import sqlite3
import sys
import tempfile

HERE = os.path.dirname(os.path.abspath(__file__))


def build_database():
    path = os.path.join(tempfile.mkdtemp(prefix="food-db-"), "diet.db")
    with open(os.path.join(HERE, "food_db.sql"), encoding="utf-8") as f:
        script = f.read()
    db = sqlite3.connect(path)
    db.executescript(script)
    db.commit()
    db.close()
    with open(path, "rb") as f:
        return f.read()


class Handler(http.server.BaseHTTPRequestHandler):
    database = b""

    def do_GET(self):
        if not self.path.startswith("/db/"):
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(self.database)))
        self.end_headers()
        self.wfile.write(self.database)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    Handler.database = build_database()
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("food database server on http://127.0.0.1:%d/db/diet_en" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
