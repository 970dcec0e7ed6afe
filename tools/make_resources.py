#!/usr/bin/env python3
"""Remakes the binary resources in src/main/resources: blank placeholder art (flat-colour PNGs whose
sizes keep the game's frame arithmetic whole), a silent MIDI file for each track, and the GUI file
sonyericsson_176x208.gui built from the page lists below.  Run: python3 tools/make_resources.py"""
import os, struct, zlib

from levels import LEVELS

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
MIN = -2**31
PCT = 0x400000  # a position or size with this bit is a percentage of the screen


def png(name, w, h, colors=(0x808080,), across=False):
    """Flat colours in equal bands, one band per colour: stacked, or side by side when across."""
    rows = b''
    for y in range(h):
        band = [colors[(x if across else y) * len(colors) // (w if across else h)] for x in range(w)]
        rows += b'\0' + b''.join(bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) for c in band)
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
CELLS = {'.': 0, '=': 16, 'C': 17, 'K': 18, 'P': 19, 'D': 20, 'H': 21, '^': 22, '>': 23, 'v': 24, '<': 25,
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
def ints(*values):
    return b''.join(struct.pack('>i', v) for v in values)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def base(x, y, anchor=20, color=MIN, font=None, visible=1):
    data = ints(x, y, anchor, color) + (b'\1' + ints(*font) if font else b'\0')
    return data + ints(0, visible, MIN)


# element tags: Scene.classes from 20, ExtraElements.classes from 100
def label(x, y, text, **kw):
    return ints(20) + base(x, y, **kw) + utf(text)

def image(x, y, name, **kw):
    return ints(21) + base(x, y, **kw) + utf(name) + b'\0'

def button(x, y, text, action=MIN, **kw):
    return ints(22) + base(x, y, **kw) + utf(text) + ints(action)

def group(x, y, prefix, width, visible_count, spacing, **kw):
    return ints(23) + base(x, y, **kw) + utf(prefix) + ints(width, visible_count, spacing)

def shape(x, y, kind, w, h, **kw):
    return ints(24) + base(x, y, **kw) + ints(kind, w, h)

def panel(x, y, w, h, **kw):
    return ints(26) + base(x, y, **kw) + ints(w, h)

def text(x, y, text, width, lines, **kw):
    return ints(25) + base(x, y, **kw) + utf(text) + ints(width, lines) + b'\1' + ints(MIN)

def bar(x, y, w, h, **kw):
    return ints(27) + base(x, y, **kw) + ints(w, h)

def linked(x, y, text, group_id, action=MIN, **kw):
    return ints(28) + base(x, y, **kw) + utf(text) + ints(action, group_id, 0)

def arrowed(x, y, text, width, lines, mode, prev_image, next_image, **kw):
    return ints(100) + base(x, y, **kw) + utf(text) + ints(width, lines) + b'\1' + ints(MIN, mode) + utf(prev_image) + utf(next_image)

def code_entry(x, y, text, **kw):
    return ints(101) + base(x, y, **kw) + utf(text)

def softkey(key, text, action=MIN):
    return ints(10, key) + utf(text) + ints(action)

def section(*names):
    return ints(11) + b''.join(ints(13) + utf(n) for n in names) + ints(12)

def page(*parts, action=MIN, color=0xFFFFFF, highlight=0xFF9400):
    return ints(2, 0, action, 5, color, 6, highlight) + b''.join(parts) + ints(3)


def scene(index, pages, color, font):
    header_len = 12 + 4 * len(pages)
    settings = ints(5, color, 4, *font,
                    9, 2, 318, 36, -1, color, MIN,
                    9, 238, 318, 40, -2, color, MIN, 1)
    table, body = b'', b''
    pos = header_len + len(settings)
    for n, content in enumerate(pages):
        table += ints(pos + len(body) - (12 + 4 * (n + 1)))
        body += content
    return ints(0, index, len(pages)) + table + settings + body


C, L, T, R, B = 1, 4, 16, 8, 32
TOP_CENTER, TOP_LEFT = T | C, T | L
SMALL, MEDIUM, LARGE = (0, 0, 8), (0, 0, 0), (0, 1, 16)
EMPTY = page()

def title(key):
    return label(120, 12, key, anchor=TOP_CENTER, font=LARGE)


def hint(key, y=280):
    return label(120, y, key, anchor=TOP_CENTER, font=SMALL)


BACK = softkey(-2, '%SKBack', 0)
LINE = dict(anchor=TOP_LEFT, color=0xFF9400)


def more_games(key, next_page):
    """Pages 13 to 15: child 3 is the line under which buildScreen puts the open button."""
    return page(title('%M7'), label(120, 70, key, anchor=TOP_CENTER), text(120, 100, key + 'T', 200, 4, anchor=TOP_CENTER),
                shape(20, 190, 1, 200, 0, **LINE), softkey(-1, '%SKNext', next_page), BACK)


MENU = [
    # 0 main page: six items in a column (buildScreen adds M7 below children 4 and 5)
    page(button(84, 130, '%M1', 3), button(84, 154, '%M2', 4), button(84, 178, '%M3', 1),
         button(84, 202, '%M4', 5), button(84, 226, '%M5', 10), button(84, 250, '%M6', 11),
         image(120, 16, 'logo.png', anchor=TOP_CENTER), softkey(-1, '%M8', 7)),
    # 1 chapters: list 2 and its solved/total counters 7 move together; the linked item 3 turns it
    page(title('%M3'), hint('%M12'), group(110, 100, '%M11A', MIN, 1, 24), linked(16, 100, '%M13', 2),
         label(16, 130, '%M14'), shape(10, 90, 1, 220, 0, **LINE), shape(10, 160, 1, 220, 0, **LINE),
         group(110, 130, 'null', 100, 1, 24), softkey(-1, '%SKSelect', 2), softkey(-2, '%SKBack', 0)),
    # 2 levels of the chapter: title 1, list 2 (left/right), icons by status in section 0
    page(shape(10, 34, 1, 160, 0, **LINE), label(10, 12, '$0', anchor=TOP_LEFT, font=LARGE), group(16, 70, 'null', 200, 8, 24),
         hint('%M16', 282), section('icon_locked.png', 'icon_locked.png', 'icon_available.png', 'icon_cleared.png'),
         softkey(-1, '%SKPlay', 3), softkey(-2, '%SKBack', 1), action=3),
    # 3 loading: GameContext fills the bar
    page(image(120, 120, 'loading_floor.png', anchor=TOP_CENTER), image(60, 120, 'loading_coffin.png', anchor=TOP_CENTER),
         image(180, 120, 'loading_draculin.png', anchor=TOP_CENTER), image(180, 150, 'loading_shadow.png', anchor=TOP_CENTER),
         label(120, 220, '%M17', anchor=TOP_CENTER), bar(20, 250, 200, 10)),
    # 4 new game: fire or the left soft key clears the progress (GameState.resetProgress)
    page(title('%M2'), text(120, 90, '%M18', 200, 5, anchor=TOP_CENTER), softkey(-1, '%SKYes', 3),
         softkey(-2, '%SKNo', 0), action=3),
    # 5 options: lists 2 and 3 turned by the linked items 4 and 5
    page(title('%M4'), hint('%M19'), group(130, 110, '%M5S', MIN, 1, 24), group(130, 150, '%M5T', MIN, 1, 24),
         linked(20, 110, '%M20', 2), linked(20, 150, '%M21', 3), BACK),
    EMPTY,
    # 7 codes: digits typed here run CodeScene's codes; child 2 shows a code's text
    page(title('%M8'), text(120, 90, '%M22', 200, 3, anchor=TOP_CENTER), code_entry(120, 180, '', anchor=TOP_CENTER, font=SMALL), BACK),
    # 8 a locked level
    page(title('%M11'), text(120, 120, '%M23', 200, 3, anchor=TOP_CENTER), softkey(-2, '%SKBack', 2), action=2),
    EMPTY,
    # 10 statistics: rank 1, skulls at panel 2, percent 4, score 6
    page(title('%M5'), label(120, 60, '', anchor=TOP_CENTER), panel(120, 120, 168, 20), label(120, 140, '%M24', anchor=TOP_CENTER),
         label(120, 160, '', anchor=TOP_CENTER), label(120, 190, '%M25', anchor=TOP_CENTER), label(120, 210, '$0', anchor=TOP_CENTER), BACK),
    # 11 help
    page(title('%M6'), text(120, 50, '%M26', 220, 12, anchor=TOP_CENTER, font=SMALL), BACK),
    EMPTY,
    # 13 to 17 more games (16 becomes 17 in wap mode); 18 asks before the browser opens (action 100)
    more_games('%MOREGAMES01', 14), more_games('%MOREGAMES02', 15), more_games('%MOREGAMES03', 16),
    page(title('%M7'), text(120, 80, '%MOREGAMES05', 200, 4, anchor=TOP_CENTER), BACK),
    page(title('%M7'), text(120, 80, '%MOREGAMES05', 200, 4, anchor=TOP_CENTER), shape(20, 150, 1, 200, 0, **LINE), BACK),
    page(title('%M7'), text(120, 100, '%MOREGAMES06', 200, 3, anchor=TOP_CENTER), softkey(-1, '%SKYes', 100),
         softkey(-2, '%SKNo', 0)),
]

# scene 1, the overlay over a level (its soft keys are PuzzleScreen's)
OVERLAY = [
    EMPTY,
    # 1 pause: elements 0 (3D view), 1 (restart), 2 (level info), 4 (quit); the right soft key resumes
    page(button(60, 100, '%P11', MIN), button(60, 130, '%P12', MIN), button(60, 160, '%P13', 2),
         label(120, 40, '%P10', anchor=TOP_CENTER, font=LARGE), button(60, 190, '%P14', MIN),
         softkey(-1, '%SKSelect'), softkey(-2, '%SKResume')),
    # 2 level info: chapter 2, level 4, best result 6, score 8
    page(title('%P13'), label(20, 60, '%P15', anchor=TOP_LEFT), label(220, 60, '$0', anchor=T | R),
         label(20, 90, '%P16', anchor=TOP_LEFT), label(220, 90, '$0', anchor=T | R), label(20, 120, '%P17', anchor=TOP_LEFT),
         label(220, 120, '$0', anchor=T | R), label(20, 150, '%P18', anchor=TOP_LEFT), label(220, 150, '$0', anchor=T | R),
         softkey(-2, '%SKBack', 1)),
    # 3 bonus round: header 1, message 2 and score 3 in the 3D view between lines 5 and 6
    page(title('%P19'), label(120, 50, '', anchor=TOP_CENTER, visible=0), label(120, 180, '', anchor=TOP_CENTER, visible=0),
         label(120, 205, '', anchor=TOP_CENTER, visible=0), label(0, 0, ''), shape(0, 75, 1, 240, 0, visible=0, **LINE),
         shape(0, 240, 1, 240, 0, visible=0, **LINE), softkey(-1, '%SKNext'), softkey(-2, '%SKMenu')),
    # 4 after the first solve of level (1, 0)
    page(title('%P20'), text(120, 90, '%P21', 200, 6, anchor=TOP_CENTER), softkey(-1, '%SKOk')),
    EMPTY,
    # 6 a tip: child 2 pages through the text
    page(shape(0, 0, 2, 240, 320, color=0), title('%P22'),
         arrowed(24, 110, '', 192, 3, 0, 'scrollpoint.png', 'scrollbar.png', anchor=TOP_LEFT),
         softkey(-1, '%SKNext'), softkey(-2, '%P23')),
    EMPTY, EMPTY,
    # 9 the last level solved
    page(title('%P24'), label(120, 120, '%P27', anchor=TOP_CENTER), softkey(-1, '%SKOk')),
]


def gui():
    scenes = [scene(0, MENU, 0xFFFFFF, MEDIUM), scene(1, OVERLAY, 0xFFFFFF, MEDIUM)]
    data = b'AJGui_v03' + ints(len(scenes))
    pos = len(data) + 4 * len(scenes)
    for n, s in enumerate(scenes):
        data += ints(pos - (9 + 4 + 4 * (n + 1)))
        pos += len(s)
    open(os.path.join(OUT, 'sonyericsson_176x208.gui'), 'wb').write(data + b''.join(scenes))


def main():
    png('PX_2006.png', 120, 60, (0x2040A0,))
    png('interactive.png', 160, 40, (0xA02020,))
    png('logo.png', 200, 90, (0x602080,))
    png('skull.png', 16 * 16, 16, (0xE0E0E0,))
    png('levelpreview.png', 8, 2, (0x303030, 0x505050, 0xA0A0A0, 0x8060C0), across=True)
    # the room: 23 x 22 tiles; sheets hold their frames side by side or stacked as the code cuts them
    for name in ('roomtop', 'roombottom', 'roomleft', 'roomright', 'cursor', 'coffin', 'key', 'cross'):
        png(name + '.png', 23, 22, (0x7A4A2A,) if name.startswith('room') else (0xFFFFFF,) if name == 'cursor'
            else (0x5A3A1A,) if name == 'coffin' else (0xE0C020,) if name == 'key' else (0xC0C0C0,))
    png('tiles.png', 23, 44, (0x3A3A4A, 0x4A4A5A))
    png('walls.png', 23, 22 * 15, (0x6A6A6A, 0x7A7A7A))
    png('wood.png', 23, 22 * 6, (0x8A5A2A, 0x9A6A3A))
    png('selected.png', 23, 44, (0xFF9400, 0xFFC040))
    png('selected_block.png', 23, 44, (0xC00000, 0xFF4040))
    png('arrows.png', 8 * 20, 20, (0x20A0FF, 0x20C0C0), across=True)
    png('draculin.png', 23, 4 * 30, (0x8000A0,))
    png('igor.png', 23, 4 * 30, (0x40A040,))
    png('door_horizontal.png', 5 * 23, 22, (0x6A3A1A,))
    png('door_vertical.png', 5 * 23, 22, (0x6A3A1A,))
    png('pad.png', 2 * 23, 22, (0x808000, 0xA0A000), across=True)
    png('whichway.png', 12, 12, (0x20A0FF,))
    png('whichway_arrow.png', 12, 12, (0xFFFFFF,))
    png('bonus.png', 3 * 40, 20, (0xFF9400, 0xC0C0C0, 0xA06030), across=True)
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
