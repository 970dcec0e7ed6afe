#!/usr/bin/env python3
"""Remakes the binary resources in src/main/resources: blank placeholder art (flat-colour PNGs whose
sizes keep the game's frame arithmetic whole), a silent MIDI file for each track, and the GUI file
sonyericsson_176x208.gui built from the page lists below.  Run: python3 tools/make_resources.py"""
import os, struct, zlib

from levels import LEVELS

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
MIN = -2**31
PCT = 0x400000  # a position or size with this bit is a percentage of the screen


def png(name, w, h, colors=(0x808080,)):
    """Flat colours in equal vertical bands (one band per colour)."""
    rows = b''
    for y in range(h):
        c = colors[y * len(colors) // h]
        rows += b'\0' + bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) * w
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')
    open(os.path.join(OUT, name), 'wb').write(data)


def midi(name):
    """Two seconds of silence."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x60\xff\x2f\x00'
    data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track
    open(os.path.join(OUT, name), 'wb').write(data)


# ---- level packs ---------------------------------------------------------------------------------
CELLS = {'.': 0, '=': 16, 'C': 17, 'K': 18, 'P': 19, 'D': 20, 'd': 21, '^': 22, '>': 23, 'v': 24, '<': 25,
         'X': 26, 'B': 27}
CELLS.update((chr(ord('a') + n), n + 1) for n in range(15))  # walls 1..15 are a..o


class Bits:
    def __init__(self):
        self.bits = []

    def put(self, value, count):
        self.bits += [(value >> (count - 1 - n)) & 1 for n in range(count)]

    def bytes(self):
        bits = self.bits + [0] * (-len(self.bits) % 8)
        return bytes(int(''.join(map(str, bits[n:n + 8])), 2) for n in range(0, len(bits), 8))


def level(rows, pieces=(0, 0, 0, 0), reserve=(0, 0, 0, 0), player=(0, 0, 0), rules=(), triggers=(), second=None):
    """One record of a .lpk pack in the bit format Board.loadLevel reads; rows are the 10 x 11 board."""
    out = Bits()
    for y in range(14):
        for x in range(12):
            out.put(CELLS[rows[y][x]] if y < len(rows) and x < len(rows[y]) else 0, 6)
    for count in tuple(pieces) + tuple(reserve):
        out.put(count, 3)
    for value, count in zip(player, (4, 4, 2)):
        out.put(value, count)
    out.put(len(rules), 3)
    for rule in rules:
        for value, count in zip(rule, (4, 4, 8, 8, 8, 4, 4, 5, 5)):
            out.put(value, count)
    out.put(len(triggers), 3)
    for trigger in triggers:
        for value in trigger:
            out.put(value, 4)
    out.put(1 if second else 0, 1)
    for value, count in zip(second or (), (4, 4, 2)):
        out.put(value, count)
    data = out.bytes()
    return struct.pack('>h', len(data) + 2) + data


def pack(name, levels, names):
    open(os.path.join(OUT, name + '.lpk'), 'wb').write(b''.join(levels))
    open(os.path.join(OUT, name + '.en.lnm'), 'wb').write(b''.join(utf(n) for n in names))


# ---- GUI file ------------------------------------------------------------------------------------
def i(*values):
    return b''.join(struct.pack('>i', v) for v in values)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def base(x, y, anchor=20, color=MIN, font=None, visible=1):
    data = i(x, y, anchor, color) + (b'\1' + i(*font) if font else b'\0')
    return data + i(0, visible, MIN)


# element tags: Scene.classes from 20, ExtraElements.classes from 100
def label(x, y, text, **kw):
    return i(20) + base(x, y, **kw) + utf(text)

def image(x, y, name, **kw):
    return i(21) + base(x, y, **kw) + utf(name) + b'\0'

def button(x, y, text, action=MIN, **kw):
    return i(22) + base(x, y, **kw) + utf(text) + i(action)

def group(x, y, prefix, width, visible_count, spacing, **kw):
    return i(23) + base(x, y, **kw) + utf(prefix) + i(width, visible_count, spacing)

def shape(x, y, kind, w, h, **kw):
    return i(24) + base(x, y, **kw) + i(kind, w, h)

def panel(x, y, w, h, **kw):
    return i(26) + base(x, y, **kw) + i(w, h)

def text(x, y, text, width, lines, **kw):
    return i(25) + base(x, y, **kw) + utf(text) + i(width, lines) + b'\1' + i(MIN)

def bar(x, y, w, h, **kw):
    return i(27) + base(x, y, **kw) + i(w, h)

def linked(x, y, text, group_id, action=MIN, **kw):
    return i(28) + base(x, y, **kw) + utf(text) + i(action, group_id, 0)

def code_entry(x, y, text, **kw):
    return i(101) + base(x, y, **kw) + utf(text)

def softkey(key, text, action=MIN):
    return i(10, key) + utf(text) + i(action)

def section(*names):
    return i(11) + b''.join(i(13) + utf(n) for n in names) + i(12)

def page(*parts, action=MIN, color=0xFFFFFF, highlight=0xFF9400):
    return i(2, 0, action, 5, color, 6, highlight) + b''.join(parts) + i(3)


def scene(index, pages, color, font):
    header_len = 12 + 4 * len(pages)
    settings = i(5, color, 4, *font,
                 9, 2, 318, 36, -1, color, MIN,
                 9, 238, 318, 40, -2, color, MIN, 1)
    table, body = b'', b''
    pos = header_len + len(settings)
    for n, content in enumerate(pages):
        table += i(pos + len(body) - (12 + 4 * (n + 1)))
        body += content
    return i(0, index, len(pages)) + table + settings + body


C, L, T, R, B, VC = 1, 4, 16, 8, 32, 2
TOP_CENTER, TOP_LEFT = T | C, T | L
SMALL, MEDIUM, LARGE = (0, 0, 8), (0, 0, 0), (0, 1, 16)
EMPTY = page()

MENU = [
    # 0 main page: six items in a column (buildScreen adds M7 below children 4 and 5)
    page(button(84, 130, '%M1', 3), button(84, 154, '%M2', 4), button(84, 178, '%M3', 1),
         button(84, 202, '%M4', 5), button(84, 226, '%M5', 10), button(84, 250, '%M6', 11),
         image(120, 16, 'logo.png', anchor=TOP_CENTER), softkey(-1, '%M8', 7)),
]


def gui():
    scenes = [scene(0, MENU, 0xFFFFFF, MEDIUM)]
    data = b'AJGui_v03' + i(len(scenes))
    pos = len(data) + 4 * len(scenes)
    for n, s in enumerate(scenes):
        data += i(pos - (9 + 4 + 4 * (n + 1)))
        pos += len(s)
    open(os.path.join(OUT, 'sonyericsson_176x208.gui'), 'wb').write(data + b''.join(scenes))


def main():
    png('PX_2006.png', 120, 60, (0x2040A0,))
    png('interactive.png', 160, 40, (0xA02020,))
    png('logo.png', 200, 90, (0x602080,))
    png('skull.png', 16 * 16, 16, (0xE0E0E0,))
    for name, c in (('locked', 0x606060), ('available', 0x20A020), ('cleared', 0xE0C020)):
        png('icon_%s.png' % name, 12, 12, (c,))
    png('scrollbar.png', 8, 8, (0xFF9400,))
    png('scrollpoint.png', 8, 8, (0xFFFFFF,))
    png('loading_bar.png', 1, 10, (0x400000,))
    png('loading_blood.png', 1, 10, (0xC00000,))
    png('loading_bloodend.png', 4, 10, (0xFF4040,))
    for name in ('coffin', 'draculin', 'shadow', 'floor'):
        png('loading_%s.png' % name, 32, 32, (0x505050,))
    for name in ('intro', 'speaking', 'solve_5', 'solve_9a', 'solve_9b', 'solve_9c', 'solve_13'):
        midi(name + '.mid')
    gui()
    for name, levels in LEVELS:
        pack(name, [level(**fields) for title, fields in levels], [title for title, fields in levels])


if __name__ == '__main__':
    main()
