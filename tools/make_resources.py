#!/usr/bin/env python3
"""Writes the placeholder resources of Tiểu Hoàng Đế.

Usage:  python3 tools/make_resources.py [OUTDIR]
        (OUTDIR defaults to src/main/resources next to this tools/ folder)

Everything the game's loaders read is written here, in the byte layouts the
reading code parses:
  - flat-colour PNGs (1-bit indexed, one palette entry) of the sizes the UI code uses,
  - SpriteX 3.4 .sprite files (game/sprite2/Animation, FrameImage),
  - /DataBase/hd.pak with the 11 tables + the UTF-16LE string files (data/GameDatabase),
  - level files /Map/{m}_{s}.gb (main/LevelLoader, main/EventTrigger),
  - scripts /script/*.sse (app/script/vm/ScriptVm, game/scene/ScriptRunner),
  - silent Standard MIDI files (sound2/MusicManager).
The output is the same bytes on every run.  No art: every image is one flat colour.
"""
import os
import re
import struct
import sys
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
WRITTEN = []  # (family, path, size) for the summary


def write(family, path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    WRITTEN.append((family, path, len(data)))


# ======================================================================
# Byte helpers (all numbers big-endian, as DataInputStream reads them)
# ======================================================================

def i8(v):
    return struct.pack('>b', v)


def i16(v):
    return struct.pack('>h', v)


def i32(v):
    return struct.pack('>i', v)


def java_utf(text):
    """DataOutputStream.writeUTF: 2-byte length + modified UTF-8."""
    body = b''
    for ch in text:
        c = ord(ch)
        assert c <= 0xFFFF, 'only BMP characters'
        if 0 < c < 0x80:
            body += bytes([c])
        elif c < 0x800:
            body += bytes([0xC0 | (c >> 6), 0x80 | (c & 0x3F)])
        else:
            body += bytes([0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)])
    return struct.pack('>H', len(body)) + body


# ======================================================================
# PNG: one flat colour, 1 bit per pixel, palette of one entry
# ======================================================================

def png(width, height, rgb, split=None, rgb2=()):
    """split (a multiple of 8): pixels from that column on take the second colour rgb2."""
    def chunk(kind, data):
        crc = zlib.crc32(kind + data) & 0xFFFFFFFF
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', crc)
    row = b'\x00' + bytes((width + 7) // 8)          # filter byte + all pixels = palette index 0
    if split is not None:
        row = b'\x00' + bytes(split // 8) + b'\xff' * ((width - split + 7) // 8)
    header = struct.pack('>IIBBBBB', width, height, 1, 3, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'PLTE', bytes(rgb) + bytes(rgb2))
            + chunk(b'IDAT', zlib.compress(row * height, 9)) + chunk(b'IEND', b''))


# ======================================================================
# Silent Standard MIDI file: format 0, one track, tempo, one bar of rest
# ======================================================================

def silent_midi():
    track = (b'\x00\xff\x51\x03\x07\xa1\x20'      # delta 0: tempo 500000 us per quarter
             + b'\x83\x00\xff\x2f\x00')          # delta 384 (one 4/4 bar): end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


# ======================================================================
# SpriteX 3.4 (.sprite)
#   frame = dict(bounds=(left, top, right, bottom),   as the code reads them
#                tiles=[(tile, dx, dy, transform)], boxes=[(x, y, w, h)])
#   action = [(frame index, delay ms)]  -- delay flag 1 in every action
# ======================================================================

def spritex(tiles, frames, actions):
    b = i32(0x53505258) + i8(34) + i8(1)          # "SPRX", version 34, flags: bit0 set, tile rects stored
    b += i32(len(tiles))
    for x, y, w, h in tiles:
        b += i16(x) + i16(y) + i16(w) + i16(h)
    b += i32(len(frames))
    for f in frames:
        b += i32(len(f['tiles'])) + i32(len(f['boxes'])) + i32(0)   # tile refs, boxes, reference points
        b += b''.join(i16(v) for v in f['bounds'])
        for tile, dx, dy, transform in f['tiles']:
            b += i16(tile) + i16(dx) + i16(dy) + i16(transform)
        for box in f['boxes']:
            b += b''.join(i16(v) for v in box)
    b += i32(len(actions))
    for action in actions:
        b += i32(len(action)) + i8(1) + i32(0)     # frame count, delay flag 1, transform (ignored)
        for frame_index, delay in action:
            b += i16(frame_index) + i16(delay)
    return b


def frame(left, top, width, height, dy=0, boxes=()):
    """One frame drawing tile 0 with its top-left corner at (left, top + dy)."""
    return dict(bounds=(left, top, left + width, top + height),
                tiles=[(0, left, top + dy, 0)], boxes=list(boxes))


def character_sprite(width, height, action_count, attack_actions, attack_side, long_actions=()):
    """Anchor bottom-centre.  Attack frames carry a body box, then the attack box
    (the LAST box is the one AnimatedSprite.checkHits uses).  attack_side +1 puts
    the attack box on the right of the anchor, -1 on the left.  long_actions have
    8 frames (TurretMonster acts on frame 7 of its states 14 and 15)."""
    left, top = -width // 2, -height
    body = (left, top, width, height)
    if attack_side > 0:
        attack = (width // 4, top + 8, 36, height - 16)
    else:
        attack = (-width // 4 - 36, top + 8, 36, height - 16)
    frames = [frame(left, top, width, height),                       # 0 stand
              frame(left, top, width, height, dy=-2),                # 1 stand, 2 px higher
              frame(left, top, width, height, boxes=[body, attack])]  # 2 strike
    actions = []
    for a in range(action_count):
        if a in long_actions:
            actions.append([(0, 60)] * 3 + [(2, 100)] + [(0, 60)] * 4)
        elif a in attack_actions:
            actions.append([(0, 60), (2, 100), (0, 60)])   # wind-up, strike (hit checked), recover
        else:
            actions.append([(0, 150), (1, 150)])
    return spritex([(0, 0, width, height)], frames, actions)


def centred_sprite(width, height, action_count, box=False):
    """Anchor at the centre; two frames per action (used by effects and UI markers)."""
    left, top = -width // 2, -height // 2
    boxes = [(left, -40, width, 32)] if box else []   # effects: box at torso height above the owner's feet
    frames = [frame(left, top, width, height, boxes=boxes),
              frame(left, top, width, height, dy=-2, boxes=boxes)]
    actions = [[(0, 80), (1, 80), (0, 80)] for _ in range(action_count)]
    return spritex([(0, 0, width, height)], frames, actions)


def frames_only_sprite(width, height, frame_count, left, top):
    """For FrameImage.load users (font labels, item skins, static objects): frame i = picture i."""
    frames = [frame(left, top, width, height) for _ in range(frame_count)]
    return spritex([(0, 0, width, height)], frames, [[(0, 100)]])


def object_sprite(width, height, anchor_bottom, attack_in_action_1=False):
    """SpriteObj sprites (traps, signs, gate, save stone): action 0 loops, action 1 plays once and finishes."""
    left = -width // 2
    top = -height if anchor_bottom else -height // 2
    boxes = [(left, top, width, height)] if attack_in_action_1 else []
    frames = [frame(left, top, width, height),
              frame(left, top, width, height, dy=-2, boxes=boxes)]
    actions = [[(0, 200), (0, 200)] if attack_in_action_1 else [(0, 300), (1, 300)],
               [(0, 60), (1, 100), (0, 60)]]
    return spritex([(0, 0, width, height)], frames, actions)


# ======================================================================
# Database: hd.pak + string files
# ======================================================================

def table(rows, cols):
    """int16 row count, then rows x cols int16, row-major (GameDatabase.readField)."""
    b = i16(len(rows))
    for row in rows:
        assert len(row) == cols, row
        b += b''.join(i16(v) for v in row)
    return b


def strings_file(cells):
    """UTF-16LE with BOM; every cell ends with '|'; cells row by row."""
    for c in cells:
        assert '|' not in c
    data = '\ufeff'.encode('utf-16-le') + ''.join(c + '|' for c in cells).encode('utf-16-le')
    return data


def pak(entries):
    """DataArchive: total, index size, count; index = {uint32 size, key, CR}; then the data."""
    index = b''
    blob = b''
    for key, data in entries:
        index += struct.pack('>I', len(data)) + key.encode('ascii') + b'\r'
        blob += data
    return struct.pack('>iii', 12 + len(index) + len(blob), len(index), len(entries)) + index + blob


# ---------------- item.arm (55 rows) / item.ars (name, description) ----------------
# class: 0 PassiveItem (quest/special, own bag tab), 1 UsableItem, 2 Gem
# sub-kind: usable 0 heal HP, 1 restore MP, 2 return-to-town scroll;
#           gem 0..5 stat (+HP,+MP,+power,+skill,+defence,+resistance) = tier 0 "round",
#               6..9 status effect on hit (6 poison, 7 slow, 8 status 5, 9 weaken) = tier 1 "diamond"
ITEMS = [
    # id, class, sub-kind, skin frame (item.sprite), skin image (0 = /Item/1.png), value, price, name, description
    [0, 0, 0, 0, 0, 0, 0, 'Ngọc Bội', 'Ngọc bội của Trưởng Lão'],
    [1, 0, 0, 1, 0, 0, 0, 'Thư Tín', 'Một lá thư cũ'],
    [2, 0, 0, 2, 0, 0, 0, 'Linh Thảo', 'Cỏ thuốc quý'],
    [3, 0, 0, 3, 0, 0, 0, 'Quặng Sắt', 'Quặng để rèn binh khí'],
    [4, 0, 0, 4, 0, 0, 0, 'Lông Vũ', 'Lông chim rừng'],
    [5, 0, 0, 5, 0, 0, 0, 'Xương Thú', 'Xương dã thú'],
    [6, 0, 0, 6, 0, 0, 0, 'Mật Ong', 'Mật ong rừng'],
    [7, 0, 0, 7, 0, 0, 0, 'Hồi sinh', 'Hồi sinh tại chỗ khi tử trận'],
    [8, 0, 0, 8, 0, 0, 0, 'Lệnh Bài', 'Lệnh bài của làng'],
    [9, 0, 0, 9, 0, 0, 0, 'Bản Đồ Cũ', 'Tấm bản đồ rách'],
    [10, 0, 0, 10, 0, 0, 0, 'Nanh Sói', 'Vật phẩm nhiệm vụ, Sói Xanh làm rơi'],
    [11, 0, 0, 11, 0, 0, 0, 'Da Sói', 'Vật phẩm nhiệm vụ, Sói Xanh làm rơi'],
    [12, 0, 0, 12, 0, 0, 0, 'Vật Liệu 12', 'Dự phòng'],
    [13, 0, 0, 13, 0, 0, 0, 'Vật Liệu 13', 'Dự phòng'],
    [14, 0, 0, 14, 0, 0, 0, 'Vật Liệu 14', 'Dự phòng'],
    [15, 0, 0, 15, 0, 0, 0, 'Vật Liệu 15', 'Dự phòng'],
    [16, 0, 0, 16, 0, 0, 0, 'Vật Liệu 16', 'Dự phòng'],
    [17, 0, 0, 17, 0, 0, 0, 'Vật Liệu 17', 'Dự phòng'],
    [18, 0, 0, 18, 0, 0, 0, 'Vật Liệu 18', 'Dự phòng'],
    [19, 0, 0, 19, 0, 0, 0, 'Vật Liệu 19', 'Dự phòng'],
    [20, 0, 0, 0, 0, 0, 0, 'Vật Liệu 20', 'Dự phòng'],
    [21, 0, 0, 1, 0, 0, 0, 'Vật Liệu 21', 'Dự phòng'],
    [22, 0, 0, 2, 0, 0, 0, 'Vật Liệu 22', 'Dự phòng'],
    [23, 0, 0, 3, 0, 0, 0, 'Vật Liệu 23', 'Dự phòng'],
    [24, 0, 0, 4, 0, 0, 0, 'Vật Liệu 24', 'Dự phòng'],
    [25, 0, 0, 5, 0, 0, 0, 'Vật Liệu 25', 'Dự phòng'],
    [26, 0, 0, 6, 0, 0, 0, 'Vật Liệu 26', 'Dự phòng'],
    [27, 0, 0, 7, 0, 0, 0, 'Vật Liệu 27', 'Dự phòng'],
    [28, 0, 0, 8, 0, 0, 0, 'Vật Liệu 28', 'Dự phòng'],
    [29, 0, 0, 9, 0, 0, 0, 'Vật Liệu 29', 'Dự phòng'],
    [30, 0, 0, 10, 0, 0, 0, 'Vật Liệu 30', 'Dự phòng'],
    [31, 0, 0, 11, 0, 0, 0, 'Vật Liệu 31', 'Dự phòng'],
    [32, 0, 0, 12, 0, 0, 0, 'Vật Liệu 32', 'Dự phòng'],
    [33, 0, 0, 13, 0, 0, 0, 'Vật Liệu 33', 'Dự phòng'],
    [34, 0, 0, 14, 0, 0, 0, 'Vật Liệu 34', 'Dự phòng'],
    [35, 0, 0, 15, 0, 0, 0, 'Vật Liệu 35', 'Dự phòng'],
    [36, 0, 0, 16, 0, 0, 0, 'Vật Liệu 36', 'Dự phòng'],
    [37, 0, 0, 17, 0, 0, 0, 'Vật Liệu 37', 'Dự phòng'],
    [38, 0, 0, 18, 0, 0, 0, 'Vật Liệu 38', 'Dự phòng'],
    [39, 0, 0, 19, 0, 0, 0, 'Vật Liệu 39', 'Dự phòng'],
    [40, 0, 0, 0, 0, 0, 0, 'Vật Liệu 40', 'Dự phòng'],
    [41, 0, 0, 1, 0, 0, 0, 'Vật Liệu 41', 'Dự phòng'],
    [42, 0, 0, 2, 0, 0, 0, 'Vật Liệu 42', 'Dự phòng'],
    [43, 0, 0, 3, 0, 0, 0, 'Vật Liệu 43', 'Dự phòng'],
    [44, 1, 0, 4, 0, 300, 60, 'Trung Hoàn Đan', 'Hồi 300 HP'],
    [45, 1, 0, 5, 0, 800, 150, 'Đại Hoàn Đan', 'Hồi 800 HP'],
    [46, 1, 1, 6, 0, 100, 60, 'Trung Hồi Khí Đan', 'Hồi 100 MP'],
    [47, 1, 1, 7, 0, 300, 150, 'Đại Hồi Khí Đan', 'Hồi 300 MP'],
    [48, 1, 0, 8, 0, 100, 20, 'Tiểu Hoàn Đan', 'Hồi 100 HP'],
    [49, 1, 1, 9, 0, 50, 20, 'Tiểu Hồi Khí Đan', 'Hồi 50 MP'],
    [50, 1, 2, 10, 0, 0, 50, 'Quyển Hồi Thành', 'Về Sơn Lăng Chi Khâu'],
    [51, 2, 0, 11, 0, 50, 100, 'Tiểu Hồng Thạch', 'Bảo thạch tròn: +50 HP'],
    [52, 2, 2, 12, 0, 5, 100, 'Tiểu Lực Thạch', 'Bảo thạch tròn: +5 công'],
    [53, 2, 7, 13, 0, 2, 200, 'Tiểu Hàn Thạch', 'Bảo thạch kim cương: làm chậm'],
    [54, 2, 6, 14, 0, 10, 200, 'Tiểu Phồn Độc Thạch', 'Bảo thạch kim cương: gây độc'],
]

# ---------------- character.spr (35 rows) / character.sps (name, type) ----------------
# col 7 picks the class AND is the sprite id (/Character/{id}.*): 10 SimpleMonster, 9 AttackerMonster,
# 8 Monster, 7 TurretMonster, 6 Boss, 5 Chaser, 12 Hero (also row 34), other = Monster2; row 0 = PlayerCharacter
CHARACTERS = [
    # id, HP/10, MP, power, skill(>50), defence, resistance, sprite/class, palette, kind, speed, EXP/10,
    #     status effect (-1 none), effect %, colour, gold (goldDrop; 0 = owns skills with skill col 4 = 0),
    #     drop1 item, drop1 %, drop2 item, drop2 %, drop3 item, drop3 %, name, type
    [0, 50, 100, 20, 60, 10, 10, 0, 0, 0, 4, 0, -1, 0, 0, 0, -1, 0, -1, 0, -1, 0, 'Tiểu Hoàng Đế', 'Thiếu niên anh hùng'],
    [1, 10, 0, 8, 55, 2, 2, 1, 0, 0, 2, 2, -1, 0, 0, 5, 10, 30, 11, 30, 48, 20, 'Sói Xanh', 'Dã thú'],
    [2, 15, 0, 10, 55, 3, 3, 10, 0, 0, 2, 3, -1, 0, 0, 8, 48, 20, 49, 20, -1, 0, 'Yêu Hồ', 'Yêu quái'],
    [3, 20, 0, 12, 55, 5, 5, 9, 0, 0, 2, 4, -1, 0, 0, 10, 51, 10, 48, 20, -1, 0, 'Thạch Quái', 'Yêu quái'],
    [4, 25, 0, 14, 55, 5, 5, 8, 0, 0, 2, 5, 3, 10, 0, 12, 52, 10, 49, 20, -1, 0, 'Mộc Yêu', 'Yêu quái độc'],
    [5, 30, 0, 15, 55, 6, 6, 7, 0, 0, 1, 6, -1, 0, 0, 15, 48, 30, -1, 0, -1, 0, 'Quỷ Pháo', 'Yêu quái'],
    [6, 100, 0, 25, 60, 10, 10, 6, 0, 0, 2, 50, -1, 0, 0, 200, 54, 50, 53, 30, 45, 20, 'Hắc Hùng Vương', 'Thủ lĩnh Rừng Xanh'],
    [7, 8, 0, 8, 55, 1, 1, 5, 0, 0, 3, 2, -1, 0, 0, 4, 49, 20, -1, 0, -1, 0, 'Dơi Đêm', 'Dã thú'],
]
for _row in range(8, 34):    # reserved rows 8..33: plain Monster2 copies (so row 34 exists)
    CHARACTERS.append([_row, 10, 0, 8, 55, 2, 2, 1, 0, 0, 2, 2, -1, 0, 0, 5, 48, 10, -1, 0, -1, 0,
                       'Yêu Quái %d' % _row, 'Dự phòng'])
CHARACTERS.append(
    [34, 10, 0, 8, 55, 2, 2, 12, 0, 0, 0, 0, -1, 0, 0, 1, -1, 0, -1, 0, -1, 0, 'Hộ Vệ Quỷ', 'Do Quỷ Pháo gọi ra'])

# ---------------- equ.arm (5 rows) / equ.ars (name, description) ----------------
EQUIPMENT = [
    # id, +HP, +MP, +power, +skill, +defence, +resistance, diamond gem slots (tier 1),
    #     round gem slots (tier 0), price (id 4 is forced to 60000 by the code), name, description
    [0, 0, 0, 5, 2, 0, 0, 0, 0, 50, 'Mộc Kiếm', 'Kiếm gỗ tập luyện'],
    [1, 50, 0, 12, 5, 2, 2, 1, 1, 1500, 'Hỏa Thanh Kiếm', 'Kiếm lửa, 1 rãnh kim cương, 1 rãnh tròn'],
    [2, 20, 10, 8, 3, 1, 1, 0, 1, 800, 'Thiết Kiếm', 'Kiếm sắt, 1 rãnh tròn'],
    [3, 100, 20, 20, 8, 4, 4, 1, 2, 5000, 'Thanh Long Kiếm', 'Kiếm rồng xanh'],
    [4, 300, 100, 50, 20, 10, 10, 2, 1, 30000, 'Hiên Viên Thần Kiếm', 'Thần kiếm mạnh nhất'],
]

# ---------------- shop.arm (2 rows) / shop.ars (name) ----------------
SHOPS = [
    # id, type (0 = equipment shop, otherwise item shop), name
    [0, 1, 'Tiệm Thuốc'],
    [1, 0, 'Tiệm Binh Khí'],
]

# ---------------- shopItem.arm (no string file) ----------------
SHOP_ITEMS = [
    # id, shop id, item id (equipment id in an equipment shop), reputation needed (ShopScreen)
    [0, 0, 48, 0],
    [1, 0, 49, 0],
    [2, 0, 50, 0],
    [3, 1, 2, 0],
    [4, 1, 3, 30],
]

# ---------------- npc.arm (7 rows) / npc.ars (name, title, greeting) ----------------
# Names are the TitleBanner speaker names (portrait title/{npc+1}.png is picked by the name).
NPCS = [
    # id, character sprite id (/Character/{id}.*), palette variant, shop id (-1 none), name, title, greeting
    [0, 20, 0, -1, 'Đại Khâu Trưởng Lão', 'Trưởng lão', 'Con đến đúng lúc lắm.'],
    [1, 21, 0, 1, 'Buôn Bán Trang bị', 'Thợ rèn', 'Binh khí tốt đây!'],
    [2, 22, 0, -1, 'Tương Khảm Đại Sư', 'Thầy khảm đá', 'Muốn khảm bảo thạch không?'],
    [3, 23, 0, -1, 'Đại Sứ', 'Sứ giả', 'Ta từ kinh thành đến.'],
    [4, 24, 0, -1, 'Loa Tổ', 'Tổ nghề dệt', 'Chào cháu.'],
    [5, 25, 0, 0, 'Thương Nhân', 'Người bán thuốc', 'Mua gì cứ chọn.'],
    [6, 26, 0, -1, 'Buôn bán Bảo Thạch', 'Người bán đá quý', 'Đá quý đây!'],
]

# ---------------- hobj.arm (1 row) / hobj.ars (name) ----------------
HOBJS = [
    # id, appear delay ms, interval ms, HP damage, effect kind on hit (3 = damage over time),
    #     effect duration ms, effect tick ms, damage % (x level %), SpriteObj id, palette variant, name
    [0, 0, 2000, 30, 3, 2000, 500, 20, 1, 0, 'Bẫy Gai'],
]

# ---------------- skill.arm (5 rows) / skill.ars (name, description) ----------------
# Row = Skill2 type = skillIcon{row} = block skillLevel rows row*11+0..10.  Cost, power, cooldown
# and effectDuration are overwritten from skillLevel level 0 when the Skill2 is built.
SKILLS = [
    # id, MP cost, power, cooldown ms, owner (= getGoldDrop(); hero col 15 = 0), hero state played on cast,
    #     unused, effect kind applied to the caster (-1 none; 0 speed, 1 power %), effectDuration (effect ms), name, description
    [0, 10, 7, 10000, 0, 0, 0, 0, 3000, 'Tật Hành', 'Tăng tốc độ di chuyển'],
    [1, 15, 20, 15000, 0, 18, 0, 1, 5000, 'Nộ Hống', 'Tăng sức công'],
    [2, 20, 100, 4000, 0, 19, 0, -1, 0, 'Toàn Phong Trảm', 'Chém xoay tròn'],
    [3, 25, 120, 5000, 0, 18, 0, -1, 0, 'Vạn Kiếm', 'Triệu tập phi kiếm'],
    [4, 30, 150, 6000, 0, 19, 0, -1, 0, 'Loạn Trảm', 'Chém liên hoàn'],
]

# ---------------- skillLevel.arm (55 rows) / skillLevel.ars (1 unused column) ----------------
SKILL_LEVEL_RULES = [
    # skill, MP cost, + per level, value (speed / power % / damage power), + per level,
    #        amount ms, + per level, cooldown ms, - per level
    [0, 10, 1, 7, 1, 3000, 500, 10000, 500],
    [1, 15, 1, 20, 5, 5000, 500, 15000, 500],
    [2, 20, 2, 100, 20, 0, 0, 4000, 200],
    [3, 25, 2, 120, 20, 0, 0, 5000, 200],
    [4, 30, 3, 150, 25, 0, 0, 6000, 200],
]


def skill_level_rows():
    rows = []
    for skill, mp, mp_step, value, value_step, amount, amount_step, cooldown, cooldown_step in SKILL_LEVEL_RULES:
        for level in range(11):
            # row id, MP cost, value, amount (duration ms), cooldown ms
            rows.append([skill * 11 + level, mp + level * mp_step, value + level * value_step,
                         amount + level * amount_step, cooldown - level * cooldown_step])
    return rows


# ---------------- skillPoint.arm (20 rows) / skillPoint.ars (name, description) ----------------
# Row id = node type (effect hard-coded in main/Skill.applyEffect) = skillimg{id}.
# Tier t opens after {0,6,13,18,23,30,50,60}[t-1] points; column 1..7 (x = 52 + (col-1)*20).
SKILL_POINTS = [
    # id, tier, column, max level, prerequisite 1, 2, 3 (-1 none; a prerequisite must be at max level), name, description
    [0, 1, 1, 1, -1, -1, -1, 'Tật Hành', 'Mở kỹ năng Tật Hành'],
    [1, 1, 3, 5, -1, -1, -1, 'Pháp Lực', 'Tăng MP cơ bản 5% mỗi cấp'],
    [2, 4, 5, 1, 5, -1, -1, 'Vạn Kiếm', 'Mở kỹ năng Vạn Kiếm'],
    [3, 3, 1, 3, 0, -1, -1, 'Tật Hành II', 'Nâng cấp Tật Hành'],
    [4, 3, 3, 1, 13, -1, -1, 'Toàn Phong Trảm', 'Mở kỹ năng Toàn Phong Trảm'],
    [5, 3, 5, 5, 14, -1, -1, 'Kháng Tính', 'Tăng kháng tính 5% mỗi cấp'],
    [6, 1, 5, 5, -1, -1, -1, 'Sinh Mệnh', 'Tăng HP cơ bản 5% mỗi cấp'],
    [7, 6, 3, 1, 17, -1, -1, 'Loạn Trảm', 'Mở kỹ năng Loạn Trảm'],
    [8, 5, 1, 3, 3, -1, -1, 'Tật Hành III', 'Nâng cấp Tật Hành'],
    [9, 2, 1, 1, 0, -1, -1, 'Nộ Hống', 'Mở kỹ năng Nộ Hống'],
    [10, 5, 5, 3, 2, -1, -1, 'Vạn Kiếm II', 'Nâng cấp Vạn Kiếm'],
    [11, 4, 1, 3, 9, -1, -1, 'Nộ Hống II', 'Nâng cấp Nộ Hống'],
    [12, 4, 3, 3, 4, -1, -1, 'Toàn Phong II', 'Nâng cấp Toàn Phong Trảm'],
    [13, 2, 3, 5, 1, -1, -1, 'Phòng Ngự', 'Tăng phòng ngự 5% mỗi cấp'],
    [14, 2, 5, 5, 6, -1, -1, 'Sức Mạnh', 'Tăng sức công 5% mỗi cấp'],
    [15, 6, 1, 3, 11, -1, -1, 'Nộ Hống III', 'Nâng cấp Nộ Hống'],
    [16, 7, 3, 3, 7, -1, -1, 'Loạn Trảm II', 'Nâng cấp Loạn Trảm'],
    [17, 5, 3, 3, 12, -1, -1, 'Toàn Phong III', 'Nâng cấp Toàn Phong Trảm'],
    [18, 6, 5, 3, 10, -1, -1, 'Vạn Kiếm III', 'Nâng cấp Vạn Kiếm'],
    [19, 8, 3, 3, 16, -1, -1, 'Loạn Trảm III', 'Nâng cấp Loạn Trảm'],
]

# ---------------- task.arm (37 rows) / task.ars (title, description) ----------------
# kind: 0 collect item (target = item id), 1 kill character (target = character row),
#       2 scripted counter (ADDTASKAIMNUM), 3 talk to NPC (target = npc id)
# col 15: 0 = MAIN quest (the field the code calls `mainQuest`), 1 = side quest
TASKS = [
    # id, giver npc, hand-in npc (<0 auto), kind, target, goal, unused, EXP/10, gold, reward item, count,
    #     reward equipment, count, repeatable, time limit s, 0 main / 1 side, reputation, title, description
    [0, 0, 0, 3, 5, 1, 0, 5, 100, 50, 1, 0, 0, 0, 0, 0, 0, 'Bái kiến Thương Nhân', 'Hãy nói chuyện với Thương Nhân.'],
    [1, 0, 0, 1, 1, 3, 0, 20, 100, 48, 3, 0, 0, 0, 0, 0, 10, 'Trừ hại Sói Xanh', 'Diệt 3 Sói Xanh ở Rừng Xanh.'],
    [2, 0, 0, 0, 10, 3, 0, 30, 200, 0, 0, 1, 1, 0, 0, 0, 20, 'Nanh Sói', 'Thu thập 3 Nanh Sói.'],
    [3, 0, 0, 1, 2, 2, 0, 40, 300, 49, 3, 0, 0, 0, 0, 0, 20, 'Dẹp Yêu Hồ', 'Diệt 2 Yêu Hồ.'],
    [4, 0, 0, 1, 6, 1, 0, 100, 500, 54, 1, 0, 0, 0, 0, 0, 50, 'Thủ lĩnh Rừng Xanh', 'Đánh bại Hắc Hùng Vương.'],
    [5, 0, 0, 3, 2, 1, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'Hoàn thành thử thách', 'Báo tin cho Tương Khảm Đại Sư.'],
    [6, 0, 0, 1, 1, 5, 0, 10, 100, 48, 2, 0, 0, 1, 0, 1, 5, 'Săn Sói', 'Diệt 5 Sói Xanh (lặp lại được).'],
    [7, 0, 0, 0, 11, 3, 0, 10, 50, 0, 0, 0, 0, 0, 0, 1, 10, 'Da Sói', 'Thu thập 3 Da Sói.'],
    [8, 0, 0, 3, 2, 1, 0, 5, 0, 51, 1, 0, 0, 0, 0, 1, 5, 'Gặp Đại Sư', 'Nói chuyện với Tương Khảm Đại Sư.'],
    [9, 0, 0, 1, 2, 3, 0, 20, 300, 0, 0, 0, 0, 0, 180, 1, 20, 'Diệt gấp', 'Diệt 3 Yêu Hồ trong 3 phút.'],
    [10, 0, 0, 1, 3, 2, 0, 30, 0, 0, 0, 2, 1, 0, 0, 1, 30, 'Phá Thạch Quái', 'Diệt 2 Thạch Quái.'],
]
for _task in range(11, 37):   # reserved side quests 11..36, given by NPC 6 who stands on no map
    TASKS.append([_task, 6, 6, 1, 1, 1, 0, 1, 10, 0, 0, 0, 0, 0, 0, 1, 0,
                  'Nhiệm vụ phụ %d' % _task, 'Dự phòng'])


def numbers(rows, cols, string_cols):
    """The numeric part of each row (the strings follow it)."""
    for r in rows:
        assert len(r) == cols + string_cols, r
        assert all(isinstance(v, int) for v in r[:cols]) and all(isinstance(v, str) for v in r[cols:]), r
    return [r[:cols] for r in rows]


def write_database():
    item_rows = numbers(ITEMS, 7, 2)
    char_rows = numbers(CHARACTERS, 22, 2)
    equ_rows = numbers(EQUIPMENT, 10, 2)
    shop_rows = numbers(SHOPS, 2, 1)
    task_rows = numbers(TASKS, 17, 2)
    npc_rows = numbers(NPCS, 4, 3)
    hobj_rows = numbers(HOBJS, 10, 1)
    skill_rows = numbers(SKILLS, 9, 2)
    point_rows = numbers(SKILL_POINTS, 7, 2)
    level_rows = skill_level_rows()
    tables = [  # pak key, rows, columns (GameDatabase.initConstants)
        ('item.arm', item_rows, 7),
        ('character.spr', char_rows, 22),
        ('equ.arm', equ_rows, 10),
        ('shop.arm', shop_rows, 2),
        ('shopItem.arm', SHOP_ITEMS, 4),
        ('task.arm', task_rows, 17),
        ('npc.arm', npc_rows, 4),
        ('hobj.arm', hobj_rows, 10),
        ('skill.arm', skill_rows, 9),
        ('skillPoint.arm', point_rows, 7),
        ('skillLevel.arm', level_rows, 5),
    ]
    for rows in (item_rows, char_rows, equ_rows, shop_rows, SHOP_ITEMS, task_rows, npc_rows,
                 hobj_rows, skill_rows, point_rows, level_rows):
        assert [r[0] for r in rows] == list(range(len(rows))), 'row ids must equal positions'
    write('database', '/DataBase/hd.pak', pak([(key, table(rows, cols)) for key, rows, cols in tables]))

    def cells(rows, first, count):
        return [text for r in rows for text in r[first:first + count]]
    write('database', '/DataBase/item.ars', strings_file(cells(ITEMS, 7, 2)))
    write('database', '/DataBase/character.sps', strings_file(cells(CHARACTERS, 22, 2)))
    write('database', '/DataBase/equ.ars', strings_file(cells(EQUIPMENT, 10, 2)))
    write('database', '/DataBase/shop.ars', strings_file(cells(SHOPS, 2, 1)))
    write('database', '/DataBase/task.ars', strings_file(cells(TASKS, 17, 2)))
    write('database', '/DataBase/npc.ars', strings_file(cells(NPCS, 4, 3)))
    write('database', '/DataBase/hobj.ars', strings_file(cells(HOBJS, 10, 1)))
    write('database', '/DataBase/skill.ars', strings_file(cells(SKILLS, 9, 2)))
    write('database', '/DataBase/skillPoint.ars', strings_file(cells(SKILL_POINTS, 7, 2)))
    write('database', '/DataBase/skillLevel.ars',
          strings_file(['%s %d' % (SKILLS[r[0] // 11][9], r[0] % 11) for r in level_rows]))


# ======================================================================
# Levels /Map/{m}_{s}.gb  (main/LevelLoader)
# ======================================================================
CELL = 16          # tile size = cell size (tile layers are drawn with the cell size)
GROUND_TOP = 336   # every map: ground from y 336 to the bottom (hero feet land here)

# object types: -1 ground box, -10 one-way platform, -2 event trigger, 1..39 character row,
# 40..79 npc (type-40), 80..119 trap (hobj type-80), 120..159 SpriteObj (type-120),
# 160..199 StaticObj frame (type-160), 200..299 item lying on the map (item type-200)


def obj(kind, x, y, w, h, facing=0, extra=b''):
    """16-byte record: centre x, y, depth z, w, h, thickness, facing (3 left, 4 right), pad, type."""
    return struct.pack('>hhhhhhbbh', x, y, 0, w, h, 0, facing, 0, kind) + extra


def ground(x, y, w, h):
    return obj(-1, x, y, w, h)


def platform(x, y, w, h):
    return obj(-10, x, y, w, h)


def trigger(event, x, y, w, h, action, repeat, script, conditions=()):
    """action 0 = on touch, 1 = key 5 / tap; repeat 1 = may fire again.
    conditions: (key, [values]) with keys ending Item+ Item- Mission+ Mission= Mission- Event+ Event- Skill+ Skill-."""
    extra = i16(event) + i8(action) + i8(repeat) + java_utf(script) + i16(len(conditions))
    for key, values in conditions:
        extra += java_utf(key) + i16(len(values)) + b''.join(i16(v) for v in values)
    return obj(-2, x, y, w, h, 0, extra)


def monster(row, x, y=GROUND_TOP - 32, w=32, h=64):
    extra = i8(0) + i8(0) + i8(0) + i16(0) if row < 32 else b''   # 5 ignored bytes for rows < 32
    return obj(row, x, y, w, h, 3, extra)


def npc(npc_id, x, facing=3):
    return obj(40 + npc_id, x, GROUND_TOP - 32, 32, 64, facing)


def trap(hobj_id, x):
    return obj(80 + hobj_id, x, GROUND_TOP - 16, 32, 32)


def sprite_obj(sprite_id, x, y, w, h):
    return obj(120 + sprite_id, x, y, w, h)


def static_obj(frame_id, x, y, w, h):
    return obj(160 + frame_id, x, y, w, h)


def item(item_id, x):
    return obj(200 + item_id, x, GROUND_TOP - 16, 16, 16)


def level(width, height, solids, objects, sky=False):
    """width/height in cells.  solids: (type, x, y, w, h) boxes, also painted on the tile layer
    (tile 1 = ground, tile 2 = platform).  Walls at both ends keep the hero in the world.
    sky: every other cell gets tile 3 (maps without a background image must cover the view,
    nothing else clears the screen)."""
    world_w, world_h = width * CELL, height * CELL
    cells = [[3 if sky else 0] * width for _ in range(height)]
    for kind, x, y, w, h in solids:
        tile = 1 if kind == -1 else 2
        for cy in range((y - h // 2) // CELL, (y + h // 2) // CELL):
            for cx in range((x - w // 2) // CELL, (x + w // 2) // CELL):
                cells[cy][cx] = tile
    records = [ground(-8, world_h // 2, 16, world_h * 2), ground(world_w + 8, world_h // 2, 16, world_h * 2)]
    records += [obj(kind, x, y, w, h) for kind, x, y, w, h in solids]
    records += objects
    b = i8(100)                                            # the level's damage % (traps)
    b += i16(3 if sky else 2) + i16(CELL) + i16(CELL)      # tiles cut from /Map/{m}.png, tile w, h
    b += i32(width) + i32(height) + i32(CELL) + i32(CELL)  # grid and cell size
    b += i8(2)                                             # layers
    b += struct.pack('>H', ord('T')) + bytes([1, 1, 1, 1])  # parallax div/mul x, div/mul y
    b += i32(width) + i32(height) + i32(0) + i32(0)
    b += bytes(v for row in cells for v in row)            # 0 empty, n = tile n-1
    b += struct.pack('>H', ord('O')) + bytes([1, 1, 1, 1]) + i16(len(records))
    b += b''.join(records)
    return b


# Event ids: <200 signpost (SpriteObj 9; ids 0..100 green dot on the minimap), 200..219 teleport
# gate (SpriteObj 12), 220 save stone (SpriteObj 13), 221..399 no marker.  198/199 are used by the
# code as tutorial flags.  Flags are global to all maps.
MAPS = {
    # Town, map 0 sub-map 1, 60 x 25 cells = 960 x 400.  Hero starts at (60,100); the return
    # scroll lands at (459,327).
    '0_1': level(60, 25,
                 [(-1, 480, 368, 960, 64),          # ground
                  (-10, 688, 280, 96, 16)],         # one-way platform above the trap
                 [static_obj(0, 120, 296, 48, 80),
                  npc(0, 200),
                  trigger(230, 200, 304, 32, 64, 1, 1, 'npc0'),
                  sprite_obj(2, 270, 320, 16, 32),
                  npc(5, 330),
                  trigger(235, 330, 304, 32, 64, 1, 1, 'npc5'),
                  trigger(220, 400, 304, 32, 64, 1, 1, 'save'),
                  item(48, 520),
                  npc(2, 580),
                  trigger(232, 580, 304, 32, 64, 1, 1, 'npc2'),
                  trap(0, 680),
                  npc(1, 780),
                  trigger(231, 780, 304, 32, 64, 1, 1, 'npc1', [('Mission+', [1])]),
                  trigger(200, 900, 304, 32, 64, 1, 1, 'gate0_1'),
                  # region exit (id 0: its signpost is labelled with region 1's name, Rừng Xanh)
                  trigger(0, 944, 304, 32, 64, 0, 1, 'exit0_1')]),
    # Rừng Xanh, map 1 sub-map 1 (big map: plain cell), 960 x 400.
    '1_1': level(60, 25,
                 [(-1, 480, 368, 960, 64)],
                 [trigger(1, 24, 304, 32, 64, 0, 1, 'exit1_1_town'),
                  static_obj(0, 150, 296, 48, 80),
                  monster(1, 260),
                  monster(2, 370),
                  monster(3, 480),
                  monster(4, 590),
                  monster(5, 700),
                  monster(7, 780, y=240, w=32, h=32),
                  trigger(2, 936, 304, 32, 64, 0, 1, 'exit1_1_next')], sky=True),
    # Rừng Xanh, map 1 sub-map 2 (big map: save point), 960 x 400, boss fight.
    '1_2': level(60, 25,
                 [(-1, 480, 368, 960, 64)],
                 [trigger(3, 24, 304, 32, 64, 0, 1, 'exit1_2_back'),
                  trigger(220, 200, 304, 32, 64, 1, 1, 'save'),
                  trigger(240, 640, 200, 32, 400, 0, 0, 'boss1_2', [('Mission=', [4])])], sky=True),
}


# ======================================================================
# Scripts /script/*.sse  (app/script/vm/ScriptVm, "SNAKE_SSE" 1.1)
#
# Source: one statement per line; a line starting with '#' is a comment.
#   name arg ...            call ScriptRunner command `name` (ints bare, strings "quoted")
#   if result == N goto L   jump on the value the last command returned (also !=)
#   goto L / L: / end
# A call pushes its arguments, then runs external call opcode 30 with symbol "NAME#argc";
# the VM pops the arguments afterwards and the command's return value is in the result register.
# ======================================================================

# ScriptRunner.names in order (index = case in callMethod) and the arguments each case reads
# (i = getIntArg, s = getStringArg).
COMMANDS = [
    ('moveCamara', 'iiii'), ('msgBox', 'is'), ('say', 'ss'), ('choose', 'sssss'), ('screenShock', 'iii'),
    ('CamaraFollowPlayer', ''), ('addItem', 'ii'), ('deleteItem', 'ii'), ('screenSplash', 'ii'), ('callGameMemu', ''),
    ('screenFadeIn', 'i'), ('screenFadeOut', 'i'), ('addNpc', 'iiiiii'), ('delNpc', 'i'), ('sleep', ''),
    ('drama', 's'), ('println', ''), ('gameOver', ''), ('openNpcShop', ''), ('openShop', 'i'),
    ('openNpcAcceptTask', ''), ('isHaveAcceptTask', ''), ('openNpcSubmitTask', ''), ('isHaveSubmitTask', ''),
    ('openMosaic', ''), ('addMoney', 'i'), ('deleteMoney', 'i'), ('addWeapons', 'i'), ('deleteWeapons', ''), ('addExp', 'i'),
    ('addCharacter', 'iiiiii'), ('openTask', 'i'), ('acceptTask', 'i'), ('submitTask', 'i'), ('jumpMap', 'iiiii'),
    ('wait', 'i'), ('delCharacter', 'i'), ('charaterMoveX', 'ii'), ('charaterMoveXDis', 'iii'), ('charaterPlayAction', 'ii'),
    ('charaterRefresh', 'i'), ('addItemObject', 'iii'), ('deleteItemObject', 'i'), ('getPlayerLevel', ''), ('isAcceptTask', 'i'),
    ('isCompleteTask', 'i'), ('isSubmitTask', 'i'), ('taskAwardTips', 'i'), ('addBoss', 'iiiiii'), ('delBoss', 'i'),
    ('addBlock', 'i'), ('delBlock', ''), ('waitCanMove', 'i'), ('saveRecord', ''), ('confirm', 's'),
    ('isTriggerEnvet', 'i'), ('toStoryMode', ''), ('outStoryMode', ''), ('addTaskAimNum', 'i'), ('setPlayerLevel', 'i'),
    ('unControl', ''), ('inControl', ''), ('inputKey', 's'), ('toFightTeach', ''), ('toMainMenu', ''),
    ('addSkillPoint', 'i'),
]
ARG_TYPES = dict(COMMANDS)

ELDER = 'Đại Khâu Trưởng Lão'
HERO = 'Tiểu Hoàng Đế'

SCRIPTS = {
    # the intro; the hero walks to x 140, clear of the combat tutorial's wall (x < 60, startBossFight(60))
    # and of the elder at 200
    'startGame': '''
        screenFadeIn 1
        drama "Sơn Lăng Chi Khâu, một buổi sáng yên bình..."
        say "%(elder)s" "Tiểu Hoàng Đế, yêu quái đã xuất hiện ở Rừng Xanh!"
        say "%(hero)s" "Con sẽ đi diệt trừ chúng!"
        charaterMoveX 0 140
        openTask 6
        openTask 7
        openTask 8
        openTask 9
        toFightTeach
        end
    ''',
    # NPC 1, equipment trader (shop 1)
    'npc1': '''
        say "Buôn Bán Trang bị" "Binh khí tốt nhất Sơn Lăng đây!"
        openNpcShop
        end
    ''',
    # NPC 2, inlay master
    'npc2': '''
        say "Tương Khảm Đại Sư" "Khảm bảo thạch vào binh khí sẽ tăng sức mạnh."
        confirm "Bạn muốn Tương Khảm chứ?"
        if result == 1 goto inlay
        end
    inlay:
        openMosaic
        end
    ''',
    # NPC 5, merchant (shop 0): a five-way choice (100 = cancelled with the right soft key);
    # "Nghe chuyện" plays a small cut-scene: story mode, camera pan to the gate, shake, fades
    'npc5': '''
        say "Thương Nhân" "Thuốc men đủ cả, mời xem!"
        choose "Mua bán" "Nghe chuyện" "Hỏi đường" "Trưởng Lão" "Tạm biệt"
        if result == 0 goto shop
        if result == 1 goto story
        if result == 2 goto road
        if result == 3 goto elder
        end
    shop:
        openNpcShop
        end
    story:
        toStoryMode
        say "Thương Nhân" "Đêm qua ở phía Cửa Dịch Chuyển có tiếng gầm lớn..."
        moveCamara 660 0 8 0
        screenShock 3 3 1000
        screenSplash 300 0
        wait 1000
        say "Thương Nhân" "Chắc là yêu quái Rừng Xanh đã tỉnh giấc!"
        screenFadeOut 1
        CamaraFollowPlayer
        wait 2500
        screenFadeIn 1
        outStoryMode
        end
    road:
        say "Thương Nhân" "Đi qua Cửa Dịch Chuyển ở phía đông là tới Rừng Xanh."
        end
    elder:
        say "Thương Nhân" "Trưởng Lão đứng đầu làng, hãy đến nhận nhiệm vụ."
        end
    ''',
    # save stone (event 220), town and 1_2
    'save': '''
        saveRecord
        end
    ''',
    # teleport gate (event 200) in the town: to Rừng Xanh 1_1
    'gate0_1': '''
        confirm "Dịch chuyển đến Rừng Xanh?"
        if result == 1 goto go
        end
    go:
        jumpMap 1 1 4 120 336
        end
    ''',
    # region exits: jumpMap map, sub-map, facing (3 left, 4 right), x, y of the feet
    'exit0_1': '''
        jumpMap 1 1 4 120 336
        end
    ''',
    'exit1_1_town': '''
        jumpMap 0 1 3 840 336
        end
    ''',
    'exit1_1_next': '''
        jumpMap 1 2 4 120 336
        end
    ''',
    'exit1_2_back': '''
        jumpMap 1 1 3 840 336
        end
    ''',
    # boss trigger on 1_2 (event 240, only while main quest 4 is held): wall at x 560, boss row 6
    'boss1_2': '''
        say "Hắc Hùng Vương" "Kẻ nào dám vào rừng của ta!"
        addBlock 560
        addBoss 6 3 840 336 48 80
        end
    ''',
}


def npc0_script():
    """NPC 0, the quest giver: hands in first; then offers the current main quest (the first one not
    handed in) with a confirm and ACCEPTTASK; then the quest screen (the main quest on its first tab,
    the side quests on the second)."""
    mains = [t[0] for t in TASKS if t[15] == 0]
    lines = ['say "%(elder)s" "Tiểu Hoàng Đế, con đến rồi."',
             'isHaveSubmitTask', 'if result == 1 goto hand_in', 'main:']
    for q in mains:
        lines += ['isSubmitTask %d' % q, 'if result == 0 goto main%d' % q]
    lines += ['goto side']
    for q in mains:
        lines += ['main%d:' % q, 'isAcceptTask %d' % q, 'if result == 1 goto side',
                  'isCompleteTask %d' % q, 'if result == 1 goto side',
                  'confirm "Bạn sẵn sàng nhận Nhiệm vụ chứ <%s>?"' % TASKS[q][17],
                  'if result == 0 goto done', 'acceptTask %d' % q, 'goto side']
    lines += ['side:', 'isHaveAcceptTask', 'if result == 1 goto offer',
              'say "%(elder)s" "Ta chưa có việc gì cho con."', 'done:', 'end',
              'hand_in:', 'openNpcSubmitTask', 'goto main',
              'offer:', 'openNpcAcceptTask', 'end']
    return '\n'.join(lines)


SCRIPTS['npc0'] = npc0_script()

# Quest scripts task{id}_0 (accepted), _1 (rewarded), _2 (completed): extra statements per quest.
TASK_SCRIPTS = [
    # quest id, said by the elder on accept, extra on accept, extra on reward, extra on completion
    [0, 'Hãy đi gặp Thương Nhân trong làng.', 'addItem 48 2', '', ''],
    [1, 'Sói Xanh đang quấy phá, hãy diệt chúng.', '', 'openTask 10', ''],
    [2, 'Mang về cho ta 3 Nanh Sói.', 'addMoney 50', '', ''],
    [3, 'Yêu Hồ ẩn trong rừng, cẩn thận.', '', '', ''],
    [4, 'Hắc Hùng Vương ở sâu trong Rừng Xanh.', '', '', 'delBlock'],
    [5, 'Con đã làm rất tốt, hãy báo tin cho Tương Khảm Đại Sư.', '', '', ''],
    [6, 'Săn thêm Sói Xanh nhé.', '', '', ''],
    [7, 'Da Sói dùng để may áo ấm.', '', '', ''],
    [8, 'Tương Khảm Đại Sư muốn gặp con.', '', '', ''],
    [9, 'Nhanh lên, chỉ có 3 phút!', '', '', ''],
    [10, 'Thạch Quái rất cứng, hãy chuẩn bị.', '', '', ''],
]


def task_scripts():
    scripts = {}
    for quest, line, on_accept, on_reward, on_complete in TASK_SCRIPTS:
        scripts['task%d_0' % quest] = 'say "%s" "%s"\n%s\nend' % (ELDER, line, on_accept)
        scripts['task%d_1' % quest] = 'taskAwardTips %d\n%s\nend' % (quest, on_reward)
        scripts['task%d_2' % quest] = '%s\nmsgBox 1 "Nhiệm vụ hoàn thành! Hãy về gặp Trưởng Lão."\nend' % on_complete
    return scripts


TOKEN = re.compile(r'"([^"]*)"|(\S+)')


def assemble(source):
    """Compile the small script language to a .sse file."""
    instructions = []   # [opcode, [(operand kind, value or label)]]
    labels = {}
    strings = []
    symbols = []

    def string_index(text):
        if text not in strings:
            strings.append(text)
        return strings.index(text)

    def symbol_index(name, argc):
        symbol = '%s#%d' % (name.upper(), argc)
        if symbol not in symbols:
            symbols.append(symbol)
        return symbols.index(symbol)

    for raw in source.split('\n'):
        line = raw.strip()
        if not line or line.startswith('#'):
            continue
        if line.endswith(':'):
            labels[line[:-1]] = len(instructions)
            continue
        tokens = [(q, w) for q, w in TOKEN.findall(line)]
        words = [w for q, w in tokens]
        if words[0] == 'end':
            instructions.append([32, []])                                        # end: thread stops
        elif words[0] == 'goto':
            instructions.append([19, [(0, words[1])]])                           # jmp target
        elif words[0] == 'if':
            assert words[1] == 'result' and words[4] == 'goto', line
            opcode = {'==': 20, '!=': 21}[words[2]]                              # je / jne
            instructions.append([opcode, [(8, 0), (0, int(words[3])), (0, words[5])]])
        else:
            name = words[0]
            expected = ARG_TYPES[name]
            args = tokens[1:]
            assert len(args) == len(expected), 'wrong argument count: ' + line
            for (quoted, word), kind in zip(args, expected):
                if kind == 's':
                    assert word == '', 'strings must be quoted: ' + line
                    instructions.append([26, [(2, string_index(quoted))]])       # push string index
                else:
                    instructions.append([26, [(0, int(word))]])                  # push integer
            instructions.append([30, [(0, symbol_index(name, len(args)))]])      # external call
    assert instructions and instructions[-1][0] == 32, 'a script must end with end'

    b = java_utf('SNAKE_SSE') + i8(1) + i8(1)     # magic, version 1.1
    b += i32(0) + i8(0)                            # stack size (0 = 512), ignored byte
    b += i32(0)                                    # global slots
    b += i8(1) + i32(0)                            # has main, main = function 0
    b += i32(len(instructions))
    for opcode, operands in instructions:
        b += i8(opcode) + i8(len(operands))
        for kind, value in operands:
            if not isinstance(value, int):
                value = labels[value]
            b += i8(kind) + i32(value)
    b += i16(len(strings)) + b''.join(java_utf(s) for s in strings)
    b += i16(1) + i32(0) + i8(0) + i32(0)          # function 0: entry pc 0, no arguments, no locals
    b += i16(0)                                    # ignored
    b += i16(len(symbols)) + b''.join(java_utf(s) for s in symbols)
    return b


def write_scripts():
    names = dict(SCRIPTS)
    names.update(task_scripts())
    for name, source in names.items():
        write('scripts', '/script/%s.sse' % name, assemble(source % {'elder': ELDER, 'hero': HERO}))


# ======================================================================
# Images and sprites
# ======================================================================
GREY = (128, 128, 128)
DARK = (40, 40, 60)
BLUE = (40, 80, 200)
RED = (200, 40, 40)
GREEN = (40, 160, 60)
YELLOW = (230, 200, 40)
BROWN = (120, 80, 40)
WHITE = (240, 240, 240)
PURPLE = (140, 60, 160)

UI_IMAGES = [
    # path, width, height, colour
    ('/logo/logo.png', 120, 60, WHITE),
    ('/logo/Logo_0.png', 60, 30, RED),
    ('/logo/Logo_1.png', 60, 30, YELLOW),
    ('/logo/Logo_2.png', 60, 30, GREEN),
    ('/GameUIRes/Box/box43.png', 6, 18, GREY),
    ('/GameUIRes/bg/bg0.png', 8, 8, BROWN),       # framed box corner
    ('/GameUIRes/bg/bg1.png', 8, 8, DARK),        # fill
    ('/GameUIRes/bg/bg2.png', 8, 4, BROWN),       # horizontal edge
    ('/GameUIRes/bg/bg3.png', 4, 8, BROWN),       # vertical edge
    ('/GameUIRes/bg/bg4.png', 8, 8, BROWN),       # framed box corner, style 1
    ('/GameUIRes/bg/bg5.png', 10, 120, BROWN),    # confirm bar end (its height = the bar height)
    ('/GameUIRes/bg/bg6.png', 10, 120, DARK),     # confirm bar fill
    ('/GameUIRes/bg/bg7.png', 16, 16, BROWN),     # main menu decoration
    ('/GameUIRes/bg/bg8.png', 16, 16, BROWN),
    ('/GameUIRes/bg/bg9.png', 8, 8, BROWN),
    ('/GameUIRes/bg/bg10.png', 10, 74, BROWN),    # inner panel ends
    ('/GameUIRes/bg/bg11.png', 10, 74, DARK),     # inner panel fill
    ('/GameUIRes/num/num0.png', 50, 7, WHITE),    # digit strips: 10 glyphs 0..9
    ('/GameUIRes/num/num1.png', 50, 7, WHITE),
    ('/GameUIRes/num/num2.png', 60, 7, WHITE),    # read as 5 px glyphs and as 6 px (HUD level)
    ('/GameUIRes/num/num3.png', 80, 10, YELLOW),
    ('/GameUIRes/num/num4.png', 80, 10, RED),
    ('/GameUIRes/num/num5.png', 80, 10, GREEN),
    ('/GameUIRes/num/add.png', 7, 7, GREEN),
    ('/GameUIRes/num/add2.png', 7, 7, YELLOW),
    ('/GameUIRes/num/sub.png', 7, 7, RED),
    ('/GameUIRes/add.png', 8, 8, WHITE),
    ('/GameUIRes/Box/rollbox0.png', 6, 6, GREY),
    ('/GameUIRes/Box/rollbox1.png', 6, 6, WHITE),
    ('/GameUIRes/font/font.png', 48, 12, WHITE),  # the 50 label frames of font.sprite
    ('/GameUIRes/fm/mainbg.png', 240, 320, DARK),
    ('/GameUIRes/fm/font1.png', 80, 96, WHITE),   # 6 menu words stacked, 16 px each
    ('/GameUIRes/fm/font2.png', 80, 96, YELLOW),
    ('/GameUIRes/fm/0.png', 110, 200, BROWN),     # title panel A
    ('/GameUIRes/fm/1.png', 175, 90, BROWN),      # title panel B
    ('/GameUIRes/1.png', 8, 8, WHITE),            # dialogue page marker
    ('/GameUIRes/3.png', 12, 12, RED),            # big map cursor
    ('/GameUIRes/grid.png', 18, 18, GREY),
    ('/GameUIRes/Fight/bg.png', 120, 40, DARK),   # left half of the HUD bar (mirrored at x 120)
    ('/GameUIRes/Fight/exp.png', 200, 3, YELLOW),
    ('/GameUIRes/Fight/expbg.png', 120, 5, GREY),
    ('/GameUIRes/Fight/hp.png', 90, 5, RED),
    ('/GameUIRes/Fight/mp.png', 90, 5, BLUE),
    ('/GameUIRes/Fight/level.png', 16, 8, WHITE),
    ('/GameUIRes/Fight/menu.png', 30, 16, GREY),
    ('/GameUIRes/Fight/shop.png', 30, 16, GREY),
    ('/GameUIRes/Fight/key0.png', 10, 10, WHITE),  # key labels over the 4 shortcut slots
    ('/GameUIRes/Fight/key1.png', 10, 10, WHITE),
    ('/GameUIRes/Fight/key2.png', 10, 10, WHITE),
    ('/GameUIRes/Fight/key3.png', 10, 10, WHITE),
    ('/GameUIRes/Batter/font.png', 40, 12, YELLOW),
    ('/GameUIRes/Batter/bottom.png', 40, 12, GREY),
    ('/GameUIRes/Batter/box1.png', 60, 6, GREY),
    ('/GameUIRes/Batter/box2.png', 60, 6, YELLOW),
    ('/GameUIRes/pro/probg.png', 80, 10, GREY),
    ('/GameUIRes/skill/skillNoOpen.png', 16, 16, GREY),
    ('/GameUIRes/skill/skillArrow.png', 8, 8, WHITE),
    ('/GameUIRes/mosaic/slot0.png', 16, 16, GREY),   # round slot
    ('/GameUIRes/mosaic/slot1.png', 16, 16, WHITE),  # diamond slot
    ('/GameUIRes/mosaic/sword.png', 24, 48, GREY),
    ('/GameUIRes/bigMap/box0.png', 4, 8, BROWN),     # side edge
    ('/GameUIRes/bigMap/box1.png', 6, 6, BROWN),     # top corner
    ('/GameUIRes/bigMap/box2.png', 6, 6, BROWN),     # bottom corner
    ('/GameUIRes/bigMap/box3.png', 8, 4, BROWN),     # top edge
    ('/GameUIRes/bigMap/box4.png', 8, 4, BROWN),     # bottom edge
    ('/GameUIRes/bigMap/bg0.png', 8, 8, DARK),       # plain cell
    ('/GameUIRes/bigMap/bg1.png', 8, 8, BLUE),       # teleport point
    ('/GameUIRes/bigMap/bg2.png', 8, 8, GREEN),      # save point
    ('/GameUIRes/bigMap/arrow0.png', 8, 8, WHITE),
    ('/GameUIRes/bigMap/arrow1.png', 8, 8, WHITE),
    ('/GameUIRes/bigMap/bigBg.png', 80, 80, DARK),   # tiled 3 x 4
    ('/Map/smallMapBg.png', 110, 60, DARK),
    ('/Map/imgbg.png', 480, 400, BLUE),              # map 0 parallax background (drawn twice)
    ('/Map/0.png', 32, 16, BROWN),                   # tileset: 2 tiles of 16 x 16
    ('/Item/1.png', 16, 16, YELLOW),                 # item skins, variant 0
    ('/Item/itemTips.png', 16, 8, WHITE),
    ('/StaticObj/0.png', 48, 80, BROWN),
    ('/StaticObj/1.png', 48, 80, GREEN),
    ('/Effect/171.png', 8, 8, RED),                  # weather particles
    ('/Effect/172.png', 8, 8, WHITE),
]
for _i in range(6):
    UI_IMAGES.append(('/GameUIRes/Box/box%d0.png' % _i, 6, 18, GREY))   # button corner
    UI_IMAGES.append(('/GameUIRes/Box/box%d1.png' % _i, 4, 18, DARK))   # button middle
    if _i > 2:
        UI_IMAGES.append(('/GameUIRes/Box/box%d2.png' % _i, 6, 18, GREY))
for _i in range(3):
    UI_IMAGES.append(('/GameUIRes/pro/font%d.png' % _i, 12, 10, WHITE))
    UI_IMAGES.append(('/GameUIRes/pro/pro%d.png' % _i, 80, 10, (RED, BLUE, YELLOW)[_i]))
for _i in range(8):
    UI_IMAGES.append(('/GameUIRes/title/%d.png' % _i, 48, 64, PURPLE))     # speaker portraits
for _i in range(11):
    UI_IMAGES.append(('/GameUIRes/teachNum/%d.png' % _i, 16, 16, YELLOW))  # tutorial hints
for _i in range(20):
    UI_IMAGES.append(('/GameUIRes/skill/skillimg%d.png' % _i, 18, 18, BLUE))  # skill tree nodes
for _i in range(5):
    UI_IMAGES.append(('/GameUIRes/skill/skillIcon%d.png' % _i, 16, 16, BLUE))
    UI_IMAGES.append(('/GameUIRes/equIcon/%d.png' % _i, 16, 16, GREY))
    UI_IMAGES.append(('/Equ/%d.png' % _i, 32, 8, GREY))                      # weapon drawn on the hero
UI_IMAGES.append(('/Equ/light.png', 32, 32, WHITE))

# Character sprites /Character/{id}.png + .sprite.  Hero actions 13..19 and the 01 sheet are attack
# actions.  Monster2-based monsters face left in their art (checkHits keeps their boxes unmirrored
# when facing left), AttackerMonster/SimpleMonster/Boss boxes are mirrored like the hero's.
CHARACTER_SPRITES = [
    # file id, width, height, colour, actions, attack actions, attack box side (+1 right, -1 left)
    ('0', 32, 64, RED, 24, range(13, 20), +1),            # hero (states 13..17 combo, 18/19 skill casts)
    ('01', 32, 64, RED, 10, range(0, 10), +1),            # hero extra sheet, appended as actions 24..33
    ('1', 32, 64, GREY, 24, [2], -1),                     # Monster2 (Sói Xanh)
    ('5', 32, 32, PURPLE, 24, [1, 2], -1),                # Chaser (Dơi Đêm)
    ('6', 48, 80, DARK, 24, [2, 8, 9, 10, 11], +1),       # Boss (Hắc Hùng Vương; boxes mirrored like the hero's)
    ('7', 32, 64, BROWN, 24, [2, 8, 9, 10, 11], -1, [8, 9]),  # TurretMonster (Quỷ Pháo; 8 frames in states 14/15)
    ('8', 32, 64, GREEN, 24, [2, 8, 9, 10], -1),          # Monster (Mộc Yêu)
    ('9', 32, 64, GREY, 24, [2, 8], +1),                  # AttackerMonster (Thạch Quái)
    ('10', 32, 64, YELLOW, 24, [2, 8], +1),               # SimpleMonster (Yêu Hồ)
    ('11', 16, 16, RED, 24, range(0, 24), +1),            # TurretMonster's helper shot
    ('12', 32, 64, BROWN, 24, [], -1),                    # Hero (turret's guards, row 34)
]
for _npc in range(7):
    CHARACTER_SPRITES.append((str(20 + _npc), 32, 64, (WHITE, GREY, PURPLE, BLUE, GREEN, YELLOW, BROWN)[_npc],
                              24, [], -1))             # NPC sprites 20..26 (npc.arm col 1)

# every effect id 0..19 (0 is merged with 01 and 02; 4 hit, 5 effect actors, 8/9 monster companions);
# 17 is the weather sprite with its own images 171/172
EFFECT_IDS = ['0', '01', '02'] + [str(i) for i in range(1, 20) if i != 17]

SPRITE_OBJECTS = [
    # id, width, height, colour, bottom anchor, attack box in action 1
    (1, 32, 16, RED, True, True),        # trap "Bẫy Gai" (hobj 0): action 0 idle, action 1 fires
    (2, 16, 32, YELLOW, False, False),   # animated decoration (map object 122)
    (9, 32, 64, BROWN, False, False),    # signpost on events 0..199
    (12, 32, 64, DARK, False, False),    # teleport gate on events 200..219 (dark on the town's blue sky)
    (13, 32, 64, GREY, False, False),    # save stone on event 220
]


def write_images_and_sprites():
    for path, width, height, colour in UI_IMAGES:
        write('images', path, png(width, height, colour))
    write('images', '/Map/1.png', png(48, 16, GREEN, 32, (20, 30, 70)))   # Rừng Xanh tiles: ground, platform, sky

    for file_id, width, height, colour, actions, attacks, side, *long_actions in CHARACTER_SPRITES:
        write('images', '/Character/%s.png' % file_id, png(width, height, colour))
        write('sprites', '/Character/%s.sprite' % file_id,
              character_sprite(width, height, actions, list(attacks), side, *long_actions))

    for effect in EFFECT_IDS:
        write('images', '/Effect/%s.png' % effect, png(16, 16, YELLOW))
        write('sprites', '/Effect/%s.sprite' % effect, centred_sprite(16, 16, 20, box=True))
    write('images', '/Effect/17.png', png(8, 8, WHITE))
    write('sprites', '/Effect/17.sprite', centred_sprite(8, 8, 1))

    for sprite_id, width, height, colour, bottom, attack in SPRITE_OBJECTS:
        write('images', '/SpriteObj/%d.png' % sprite_id, png(width, height, colour))
        write('sprites', '/SpriteObj/%d.sprite' % sprite_id, object_sprite(width, height, bottom, attack))

    write('sprites', '/GameUIRes/font/font.sprite', frames_only_sprite(48, 12, 50, 0, 0))
    write('sprites', '/Item/item.sprite', frames_only_sprite(16, 16, 20, -8, -8))
    write('sprites', '/StaticObj/0.sprite', frames_only_sprite(48, 80, 40, -24, -40))
    write('sprites', '/StaticObj/1.sprite', frames_only_sprite(48, 80, 40, -24, -40))
    write('sprites', '/Item/itemTips.sprite', centred_sprite(16, 8, 1))
    write('sprites', '/GameUIRes/1.sprite', centred_sprite(8, 8, 1))
    write('sprites', '/GameUIRes/3.sprite', centred_sprite(12, 12, 1))
    # title panels: drawn at (x, 320), so anchored bottom-left; action 1 plays once on menu moves
    for panel, width, height in (('0', 110, 200), ('1', 175, 90)):
        frames = [frame(0, -height, width, height), frame(0, -height, width, height, dy=-4)]
        write('sprites', '/GameUIRes/fm/%s.sprite' % panel,
              spritex([(0, 0, width, height)], frames, [[(0, 300), (1, 300)], [(0, 60), (1, 60), (0, 60)]]))
    # weapon overlay and weapon light, one action per hero action (24 + 10)
    write('sprites', '/Equ/equ.sprite', centred_sprite(32, 8, 34))
    write('sprites', '/Equ/light.sprite', centred_sprite(32, 32, 34))


def write_maps():
    for name, data in MAPS.items():
        write('maps', '/Map/%s.gb' % name, data)


def write_music():
    for song in ('main', 'zhucheng', '1', '2'):
        write('music', '/midi/%s.mid' % song, silent_midi())


def main():
    global OUT
    if len(sys.argv) > 1:
        OUT = sys.argv[1]
    write_database()
    write_maps()
    write_scripts()
    write_images_and_sprites()
    write_music()
    families = {}
    for family, path, size in WRITTEN:
        count, total = families.get(family, (0, 0))
        families[family] = (count + 1, total + size)
    print('Wrote into %s:' % os.path.normpath(OUT))
    for family, (count, total) in families.items():
        print('  %-9s %4d files %8d bytes' % (family, count, total))
    print('  %-9s %4d files %8d bytes' % ('total', len(WRITTEN), sum(s for _, _, s in WRITTEN)))


if __name__ == '__main__':
    main()
