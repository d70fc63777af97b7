#!/usr/bin/env python3
"""Builds src/main/assets/stdatafts4_4.db.zip, the station database that StationDbHelper copies.

One FTS4 table station_master(_id, st_name, st_kana, st_norm): _id a station code as text, st_kana
the hiragana reading, st_norm that reading with KanaUtils.convertKana's mapping (voiced and small
kana to the plain kana). user_version 6, the version StationDbHelper opens.
Run: python3 tools/make_station_db.py
"""
import os, sqlite3, tempfile, zipfile

STATIONS = [
    ("東京", "とうきょう"), ("新宿", "しんじゅく"), ("新宿三丁目", "しんじゅくさんちょうめ"),
    ("新宿御苑前", "しんじゅくぎょえんまえ"), ("渋谷", "しぶや"), ("池袋", "いけぶくろ"),
    ("品川", "しながわ"), ("上野", "うえの"), ("秋葉原", "あきはばら"), ("有楽町", "ゆうらくちょう"),
    ("新橋", "しんばし"), ("浜松町", "はままつちょう"), ("田町", "たまち"), ("大崎", "おおさき"),
    ("五反田", "ごたんだ"), ("目黒", "めぐろ"), ("恵比寿", "えびす"), ("原宿", "はらじゅく"),
    ("代々木", "よよぎ"), ("新大久保", "しんおおくぼ"), ("高田馬場", "たかだのばば"), ("目白", "めじろ"),
    ("大塚", "おおつか"), ("巣鴨", "すがも"), ("駒込", "こまごめ"), ("田端", "たばた"),
    ("日暮里", "にっぽり"), ("鶯谷", "うぐいすだに"), ("御徒町", "おかちまち"), ("神田", "かんだ"),
    ("横浜", "よこはま"), ("川崎", "かわさき"), ("大宮", "おおみや"), ("千葉", "ちば"),
    ("立川", "たちかわ"), ("吉祥寺", "きちじょうじ"), ("中野", "なかの"), ("荻窪", "おぎくぼ"),
    ("新横浜", "しんよこはま"), ("名古屋", "なごや"), ("京都", "きょうと"), ("新大阪", "しんおおさか"),
    ("大阪", "おおさか"), ("梅田", "うめだ"), ("難波", "なんば"), ("三宮", "さんのみや"),
    ("博多", "はかた"), ("仙台", "せんだい"), ("札幌", "さっぽろ"), ("広島", "ひろしま"),
]
VOICED = "ゔがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽぁぃぅぇぉゃゅょっ"
PLAIN = "うかきくけこさしすせそたちつてとはひふへほはひふへほあいうえおやゆよつ"
NORM = str.maketrans(VOICED, PLAIN)

def build_asset(asset, entry, user_version, fill):
    """Writes src/main/assets/<asset>: a zip whose one entry <entry> is a SQLite database that
    fill(db) fills, with Android's metadata table and the given user_version."""
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, entry)
        db = sqlite3.connect(path)
        db.execute("CREATE TABLE android_metadata (locale TEXT)")
        db.execute("INSERT INTO android_metadata VALUES ('ja_JP')")
        fill(db)
        db.execute("PRAGMA user_version = %d" % user_version)
        db.commit()
        db.close()
        out = os.path.join(root, "src", "main", "assets", asset)
        with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, entry)
    print("wrote", out)

def fill(db):
    db.execute("CREATE VIRTUAL TABLE station_master USING fts4(_id, st_name, st_kana, st_norm)")
    for code, (name, kana) in enumerate(STATIONS, start=1130101):
        db.execute("INSERT INTO station_master VALUES (?, ?, ?, ?)",
                   (str(code), name, kana, kana.translate(NORM)))

def main():
    build_asset("stdatafts4_4.db.zip", "stdatafts4_4", 6, fill)

if __name__ == "__main__":
    main()
