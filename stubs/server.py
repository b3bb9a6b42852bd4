#!/usr/bin/env python3
"""Stand-in for the two servers the app talks to and that are not here: the wedding's own server
(Config.BASE_URL: the /api/... endpoints, the /static/... content files and the pictures) and the
ntfy notice service (Config.NTFY_BASE_URL, served here under /ntfy/). It keeps its state in memory,
seeded from data.json beside it, and answers from what the app sends.

Usage: python3 stubs/server.py [PORT]   (prints "listening on PORT" once it serves)
"""
import json
import os
import re
import sys
import threading
import time
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 5
DATE_FORMAT = "%Y-%m-%d %H:%M:%S"

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
GUESTS = {g["id"]: g for g in DATA["guests"]}
POSTS = list(DATA["gallery"])
LIKES = list(DATA["likes"])
TOKENS = {}      # token -> guest id
PRESENCES = {}   # guest id -> presence
UPLOADS = {}     # path -> bytes
TOPICS = {}      # ntfy topic -> messages
LOCK = threading.Lock()


def now():
    return datetime.now().strftime(DATE_FORMAT)


def next_id(items):
    return max([i["id"] for i in items], default=0) + 1


def user_json(guest_id):
    return dict(GUESTS[guest_id])


def post_json(post, caller_id):
    likes = sorted((l for l in LIKES if l["gallery_id"] == post["id"]), key=lambda l: (l["created"], l["id"]))
    mine = next((l for l in likes if l["user_id"] == caller_id), None)
    return {"id": post["id"], "imageUrl": post["image"], "imageThumbUrl": post["image"],
            "author": user_json(post["author"]), "likes": len(likes),
            "firstUserLiked": user_json(likes[0]["user_id"]) if likes else None,
            "description": post["description"], "created": post["created"], "currentUserLike": mine}


def multipart_files(content_type, body):
    """The file parts of a multipart/form-data body, by field name."""
    match = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not match:
        return {}
    files = {}
    for part in body.split(b"--" + match.group(1).encode())[1:-1]:
        head, _, content = part.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]*)"', head)
        if name and b"filename=" in head:
            files[name.group(1).decode()] = content[:-2] if content.endswith(b"\r\n") else content
    return files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body=b"", content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def caller(self):
        return TOKENS.get(self.headers.get("Authentication"))

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        url = urlparse(self.path)
        path, query = url.path, {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.body()
        with LOCK:
            if path.startswith("/ntfy/"):
                return self.ntfy(method, path[len("/ntfy/"):], body)
            if method == "GET" and (path.startswith("/static/media/") or path.startswith("/user-pictures/")):
                return self.picture(os.path.basename(path))
            if method == "GET" and path in UPLOADS:
                return self.send(200, UPLOADS[path], "image/jpeg")
            if method == "GET" and path.startswith("/static/") and path.endswith(".json"):
                content = DATA["static"].get(path[len("/static/"):-len(".json")])
                return self.send(200, content) if content else self.send(404, {"message": "not found"})
            if method == "POST" and path == "/api/token/create.php":
                return self.create_token(body)
            if not path.startswith("/api/"):
                return self.send(404, {"message": "not found"})
            caller = self.caller()
            if caller is None:
                return self.send(401, {"message": "unauthorized"})
            self.api(method, path, query, body, caller)

    def picture(self, name):
        file = os.path.join(HERE, "media", name)
        if not os.path.isfile(file):
            return self.send(404, {"message": "not found"})
        with open(file, "rb") as f:
            self.send(200, f.read(), "image/png")

    def create_token(self, body):
        try:
            code = json.loads(body or b"{}").get("code") or ""
        except ValueError:
            return self.send(400, {"message": "bad request"})
        guest = next((g for g in GUESTS.values() if code and g["code"] == code), None)
        if guest is None:
            return self.send(404, {"message": "user not found"})
        token = uuid.uuid4().hex
        TOKENS[token] = guest["id"]
        self.send(200, {"userId": guest["id"], "user": user_json(guest["id"]), "token": token})

    def api(self, method, path, query, body, caller):
        if method == "GET" and path == "/api/gallery_item/read.php":
            page = int(query.get("page", 0))
            posts = sorted(POSTS, key=lambda p: (p["created"], p["id"]), reverse=True)
            records = posts[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]
            return self.send(200, {"records": [post_json(p, caller) for p in records], "page": page,
                                   "more": len(posts) > (page + 1) * PAGE_SIZE})
        if method == "POST" and path == "/api/gallery_item/upload.php":
            image = multipart_files(self.headers.get("Content-Type"), body).get("image")
            if not image:
                return self.send(200, json.dumps({"success": False, "errorMessage": "No image received", "record": None}).encode() + b"\n")
            post = {"id": next_id(POSTS), "author": caller, "description": "", "created": now()}
            post["image"] = "/gallery/%d.jpg" % post["id"]
            UPLOADS[post["image"]] = image
            POSTS.append(post)
            return self.send(200, json.dumps({"success": True, "errorMessage": "", "record": post_json(post, caller)}).encode() + b"\n")
        if method == "POST" and path == "/api/like/create.php":
            gallery_id = json.loads(body)["gallery_id"]
            if not any(p["id"] == gallery_id for p in POSTS):
                return self.send(404, {"message": "post not found"})
            like = next((l for l in LIKES if l["gallery_id"] == gallery_id and l["user_id"] == caller), None)
            if like is None:
                like = {"id": next_id(LIKES), "gallery_id": gallery_id, "user_id": caller, "created": now()}
                LIKES.append(like)
            return self.send(200, like)
        if method == "DELETE" and path == "/api/like/delete.php":
            like = next((l for l in LIKES if l["id"] == int(query.get("id", -1)) and l["user_id"] == caller), None)
            if like is None:
                return self.send(404, {"message": "like not found"})
            LIKES.remove(like)
            return self.send(200, {"message": "deleted"})
        if method == "GET" and path == "/api/presence/read.php":
            records = [PRESENCES[caller]] if caller in PRESENCES else []
            return self.send(200, {"records": records, "page": int(query.get("page", 1)), "more": False})
        if method == "POST" and path == "/api/presence/create.php":
            sent = json.loads(body)
            PRESENCES[caller] = {"willBePresent": bool(sent["willBePresent"]), "notes": str(sent.get("notes", ""))}
            return self.send(200, PRESENCES[caller])
        if method == "GET" and path == "/api/table/get.php":
            table = GUESTS[caller]["table"]
            people = [{"name": g["name"], "surname": g["surname"]} for g in GUESTS.values() if g["table"] == table]
            return self.send(200, {"table": table, "count": len(people), "people": people})
        self.send(404, {"message": "not found"})

    def ntfy(self, method, path, body):
        if method == "POST" and "/" not in path:
            message = {"id": uuid.uuid4().hex[:12], "time": int(time.time()), "event": "message",
                       "topic": path, "message": body.decode("utf-8"), "priority": 3}
            TOPICS.setdefault(path, []).append(message)
            return self.send(200, message)
        if method == "GET" and path.endswith("/json"):
            lines = "".join(json.dumps(m) + "\n" for m in TOPICS.get(path[:-len("/json")], []))
            return self.send(200, lines.encode(), "application/x-ndjson")
        self.send(404, {"message": "not found"})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
