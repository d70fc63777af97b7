#!/usr/bin/env python3
"""Builds src/main/assets/station_rosen.zip, the line database that RosenSearchActivity opens.

One table rosen_master(line_name, station_name), a row per station of a few real lines, each line's
stations in order along it. user_version 1, the version RosenSearchActivity opens.
Run: python3 tools/make_rosen_db.py
"""
from make_station_db import build_asset

LINES = [
    ("山手線", "東京 有楽町 新橋 浜松町 田町 高輪ゲートウェイ 品川 大崎 五反田 目黒 恵比寿 渋谷 原宿 代々木 新宿 "
              "新大久保 高田馬場 目白 池袋 大塚 巣鴨 駒込 田端 西日暮里 日暮里 鶯谷 上野 御徒町 秋葉原 神田"),
    ("東京メトロ銀座線", "浅草 田原町 稲荷町 上野 上野広小路 末広町 神田 三越前 日本橋 京橋 銀座 新橋 虎ノ門 溜池山王 "
                  "赤坂見附 青山一丁目 外苑前 表参道 渋谷"),
    ("京王井の頭線", "渋谷 神泉 駒場東大前 池ノ上 下北沢 新代田 東松原 明大前 永福町 西永福 浜田山 高井戸 富士見ヶ丘 "
                "久我山 三鷹台 井の頭公園 吉祥寺"),
    ("東急東横線", "渋谷 代官山 中目黒 祐天寺 学芸大学 都立大学 自由が丘 田園調布 多摩川 新丸子 武蔵小杉 元住吉 日吉 "
               "綱島 大倉山 菊名 妙蓮寺 白楽 東白楽 反町 横浜"),
]

def fill(db):
    db.execute("CREATE TABLE rosen_master (line_name TEXT, station_name TEXT)")
    for line, stations in LINES:
        for station in stations.split():
            db.execute("INSERT INTO rosen_master VALUES (?, ?)", (line, station))

def main():
    build_asset("station_rosen.zip", "station_rosen", 1, fill)

if __name__ == "__main__":
    main()
