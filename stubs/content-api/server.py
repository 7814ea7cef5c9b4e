#!/usr/bin/env python3
# Stand-in for the fortune content API (all six content/img/push host names) used by tests.
# Serves the tellers and menus of data.json and computes each reading from the posted profile.
# Usage: server.py BIND PORT CERT_PEM KEY_PEM STUB_DIR   (every request is logged to STUB_DIR/requests.log)
import json, os, re, ssl, struct, sys, threading, zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_PATH = os.path.join(HERE, "data.json")
DATA, TELLERS, DATA_MTIME = {}, {}, None


def load_data():  # (re)reads data.json whenever its modification time changes
    global DATA, TELLERS, DATA_MTIME
    mtime = os.path.getmtime(DATA_PATH)
    if mtime != DATA_MTIME:
        DATA = json.load(open(DATA_PATH, encoding="utf-8"))
        TELLERS, DATA_MTIME = {t["code"]: t for t in DATA["tellers"]}, mtime


load_data()
JST = timezone(timedelta(hours=9))  # Asia/Tokyo has no daylight saving
IMG = "https://img.contents.example/gazer"
LOCK = threading.Lock()
READS = {}  # teller code -> results served since start (adds to the ranking)
LOG_PATH = None


def when(offset):  # "-30d" / "+5d" / "-2h" -> "yyyy-MM-ddTHH:mm:ss+09:00" relative to now
    n, unit = re.fullmatch(r"([+-]\d+)([dh])", offset).groups()
    t = datetime.now(JST) + (timedelta(days=int(n)) if unit == "d" else timedelta(hours=int(n)))
    return t.strftime("%Y-%m-%dT%H:%M:%S+09:00")


def is_open(m):
    return when(m["opened_at"]) <= when("+0d") < when(m["closed_at"])


def menu_info(code, m, prefixed=False):
    return {"itemcd": f"{code}_{m['itemcd']}" if prefixed else m["itemcd"], "name": m["name"],
            "caption": m["caption"], "category": m["category"], "person": m["person"],
            "android": {"price": m["price"], "old_price": str(m["old_price"])},
            "order_num": str(m["order_num"]), "opened_at": when(m["opened_at"]),
            "closed_at": when(m["closed_at"]), "recommends": [{"itemcd": r} for r in m["recommends"]],
            "flags": m["flags"]}


def all_menus():
    return [(t["code"], m) for t in DATA["tellers"] for m in t["menus"]]


def contents_info(code):
    if code == "NEO":  # menus open now, newest first
        ms = sorted((x for x in all_menus() if is_open(x[1])), key=lambda x: when(x[1]["opened_at"]), reverse=True)
    elif code == "FAV":  # open menus flagged "bri"
        ms = [x for x in all_menus() if is_open(x[1]) and "bri" in x[1]["flags"]]
    else:
        return {"info": [menu_info(code, m) for m in TELLERS[code]["menus"]]}
    return {"info": [menu_info(c, m, prefixed=True) for c, m in ms]}


def fortune(key, category_id=None):
    f = dict.fromkeys(["fortune_name", "category_id", "simple_intro", "intro", "telling_intro", "company_id",
                       "campaign_id", "release_ios", "release_android", "created_at", "updated_at"], "")
    if key in TELLERS:
        t = TELLERS[key]
        f.update(fortune_name=t["name"], category_id=category_id or t["category_id"], simple_intro=t["simple_intro"],
                 intro=t["intro"], telling_intro=t["telling_intro"], company_id="1", campaign_id="0",
                 release_ios="1", release_android="1", created_at=when(t["created_at"]), updated_at=when(t["updated_at"]))
    elif key == "ZZZ":  # first-open list: code_flag_category_itemcd_name_button|...
        menus = {(c, m["itemcd"]): m for c, m in all_menus()}
        f["simple_intro"] = "|".join("_".join([e["code"], e["flag"], menus[(e["code"], e["itemcd"])]["category"], e["itemcd"],
                                               menus[(e["code"], e["itemcd"])]["name"], e["button"]]) for e in DATA["first_open"])
    elif key == "GAA":  # in-app notice: text, target (URL or teller code), ad flag
        n = DATA["notice"]
        f.update(simple_intro=n["text"], intro=n["target"], telling_intro=n["ad_flag"])
    elif key in DATA["lists"]:
        f.update(fortune_name=DATA["lists"][key]["name"], category_id="0")
    else:
        return None
    return f


def digit_root(s):
    n = sum(int(c) for c in s if c.isdigit())
    while n > 9:
        n = sum(int(c) for c in str(n))
    return n


def person(form, p="", nobody="あなた"):
    g = lambda k: form.get(p + k, "").strip()
    name = g("full_name") or (g("last_name") + g("first_name")) or nobody
    kana = g("last_name_kana") + g("first_name_kana")
    bt = g("birthtime")
    hour = int(bt[:2]) % 24 if bt[:2].isdigit() else 12
    return {"name": name, "kana": kana, "kana_len": len(kana), "life": digit_root(g("birthday")),
            "hour": hour, "pref": g("from_pref"), "gender": g("gender") or "F"}


def band(hour):
    return ["深夜", "朝", "昼", "夜"][hour // 6]


def advice(score):
    if score >= 90:
        return "最高の流れが来ています。迷わず進みましょう。"
    if score >= 75:
        return "追い風が吹いています。小さな一歩を大切に。"
    if score >= 60:
        return "焦らず足元を固める時期です。"
    return "今は力を蓄える時。休むことも運のうちです。"


def describe(p):
    where = f"{p['pref']}生まれ、" if p["pref"] else ""
    sex = "陽" if p["gender"] == "M" else "陰"
    return (f"{p['name']}さん（{p['kana'] or '読み未登録'}）は{where}運命数{p['life']}、"
            f"お名前の響き{p['kana_len']}音、{band(p['hour'])}（{p['hour']}時）生まれの{sex}の気質です。")


def reading(m, i, title, me, you):
    """Body of sub-menu i: numbers computed from the posted profile(s), with the trial cut marker in the middle."""
    if m["person"] == "2":
        gap = abs(me["life"] - you["life"]) * 9 + abs(me["kana_len"] - you["kana_len"]) * 4 + abs(me["hour"] - you["hour"])
        score = 100 - (gap + 3 * i + len(title) + (4 if me["gender"] == you["gender"] else 0)) % 51
        head = describe(me) + "<br>" + describe(you)
        tail = f"「{title}」で見た{me['name']}さんと{you['name']}さんの相性は{score}%。"
    else:
        score = 50 + (me["life"] * 7 + me["kana_len"] * 3 + me["hour"] + 5 * i + len(title) + (3 if me["gender"] == "M" else 8)) % 51
        head = describe(me)
        tail = f"「{title}」における{me['name']}さんの運気は{score}点。"
    lucky = (me["life"] + (you["life"] if m["person"] == "2" else 0) + i) % 9 + 1
    return f"{head}<br>__SEPARATE_S__{tail}{advice(score)}<br>幸運の数は{lucky}です。"


def result(code, m, form):
    me, you = person(form), person(form, "target_", "お相手")
    items = []
    for i, title in enumerate(m["sub"]):
        body = reading(m, i, title, me, you)
        image = ({"url": f"{IMG}/result/{code}_{m['itemcd']}_{i + 1}.png", "width": "400", "height": "200",
                  "margin_top": "8", "margin_left": "0", "mode": "1"} if i == 0 else None)
        items.append({"title": title, "body": body, "image": image})
    images = [{"url": f"{IMG}/result/motif_{me['life']}.png", "width": "480", "height": "320",
               "margin_top": "10", "margin_left": "0", "mode": "1"}]
    with LOCK:
        READS[code] = READS.get(code, 0) + 1
    return {"result": {"images": images, "items": items}}


def ranking():
    ts = sorted(DATA["tellers"], key=lambda t: -(t["reads"] + READS.get(t["code"], 0)))
    return {"Ranking": [{"system": "2", "content_key": t["code"], "fortune_name": t["name"], "simple_intro": t["simple_intro"],
                         "total": str(t["reads"] + READS.get(t["code"], 0))} for t in ts]}


def search():
    return {"search": [dict(content_key=t["code"], **fortune(t["code"], c)) for t in DATA["tellers"] for c in t["search_categories"]]}


def search_index(category):
    return {"info": [{"content_key": c, "itemcd": m["itemcd"], "name": m["name"], "category": m["category"],
                      "android": {"price": str(m["price"]), "old_price": str(m["old_price"])}, "person": m["person"],
                      "opened_at": when(m["opened_at"]), "closed_at": when(m["closed_at"])}
                     for c, m in all_menus() if category in ("", "all") or m["category"] == category]}


def png(seed):  # 16x16 single-colour PNG, colour taken from the path
    rgb = struct.pack(">I", zlib.crc32(seed.encode()))[:3]
    raw = (b"\x00" + rgb * 16) * 16
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def route(path, q, form):
    """Returns (status, JSON object) or (status, PNG bytes)."""
    codes = set(TELLERS) | set(DATA["lists"])
    if re.fullmatch(r"/gazer/(banner|top|icon|result)/[^/]+", path):
        return 200, png(path)
    if path == "/gazer/slide":
        return 200, {"Slide": [{"content_key": c} for c in DATA["slides"]]}
    if path == "/gazer/show":
        f = fortune(q.get("content_key", ""))
        return (200, {"Fortune": f}) if f else (404, {"error": "unknown content_key"})
    if path == "/gazer/ranking":
        return 200, ranking()
    if path == "/gazer/search":
        return 200, search()
    if path in ("/gazer/purchase", "/GCMServer/register"):
        return 200, {"result": "ok"}
    mt = re.fullmatch(r"/gazer/([^/]*)/menu_list_by_platform_category", path)
    if mt:
        return 200, search_index(form.get("category", mt.group(1)))
    mt = re.fullmatch(r"/gazer/([A-Z]{3})/(contents_info|last_update)", path)
    if mt and mt.group(1) in codes:
        if mt.group(2) == "contents_info":
            return 200, contents_info(mt.group(1))
        now = datetime.now(JST).strftime("%Y-%m-%d %H:%M:%S")
        changed = datetime.fromtimestamp(os.path.getmtime(DATA_PATH), JST).strftime("%Y-%m-%d %H:%M:%S")
        return 200, {"now": now, "last_update": changed}
    mt = re.fullmatch(r"/gazer/([A-Z]{3})/([^/_]+)/(preresult|result)", path)
    menu = mt and mt.group(1) in TELLERS and next((m for m in TELLERS[mt.group(1)]["menus"] if m["itemcd"] == mt.group(2)), None)
    if menu and mt.group(3) == "preresult":
        return 200, {"info": {"items": [{"title": s} for s in menu["sub"]]}}
    if menu:
        return 200, result(mt.group(1), menu, form)
    return 404, {"error": "not found", "path": path}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self):
        url = urlsplit(self.path)
        path = unquote(url.path)
        q = dict(parse_qsl(url.query, keep_blank_values=True))
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = dict(parse_qsl(body, keep_blank_values=True))
        host = (self.headers.get("Host") or "").split(":")[0]
        with LOCK, open(LOG_PATH, "a", encoding="utf-8") as log:
            log.write(json.dumps({"method": self.command, "host": host, "path": path, "query": q, "form": form},
                                 ensure_ascii=False) + "\n")
        try:
            with LOCK:
                load_data()
            status, out = route(path, q, form)
        except Exception as e:  # a bad request must not kill the connection silently
            status, out = 500, {"error": repr(e)}
        data = out if isinstance(out, bytes) else json.dumps(out, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "image/png" if isinstance(out, bytes) else "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any

    def log_message(self, *args):
        pass


class TLSServer(ThreadingHTTPServer):
    daemon_threads = True
    ctx = None

    def finish_request(self, request, client_address):  # TLS handshake in the worker thread
        try:
            request = self.ctx.wrap_socket(request, server_side=True)
        except OSError:  # e.g. the launcher's plain TCP readiness probe
            return
        try:
            super().finish_request(request, client_address)
        finally:
            request.close()


def main():
    global LOG_PATH
    bind, port, cert, key, stub_dir = sys.argv[1:6]
    LOG_PATH = os.path.join(stub_dir, "requests.log")
    open(LOG_PATH, "w").close()
    TLSServer.ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLSServer.ctx.load_cert_chain(cert, key)
    TLSServer((bind, int(port)), Handler).serve_forever()


if __name__ == "__main__":
    main()
