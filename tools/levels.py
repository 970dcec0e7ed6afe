"""The chapters' levels for tools/make_resources.py: (pack name, [(level name, level fields)]).
Board rows are 10 cells wide and 11 high; see CELLS in make_resources.py for the letters. Rows are
written with '#' for walls, which room() turns into the wall piece that joins its neighbours, and
'-' for the door in a row of wall (type 21).
Directions: 0 up, 1 right, 2 down, 3 left. pieces are used-up arrows (up, right, down, left),
reserve the arrows that stay. Each level's comment gives one solution (cell: arrow)."""

# wall piece by the walls beside it (up 1, right 2, down 4, left 8): ends 1-4, straights 5-6,
# pillar or crossing 7, corners 8-11, junctions 12-15
PIECE = (7, 1, 2, 8, 3, 5, 9, 12, 4, 11, 6, 15, 10, 14, 13, 7)
DOOR21 = 'H'


def room(*rows):
    def wall(x, y):
        return 0 <= y < len(rows) and 0 <= x < len(rows[y]) and rows[y][x] in '#D-'
    return [''.join(chr(96 + PIECE[wall(x, y - 1) + 2 * wall(x + 1, y) + 4 * wall(x, y + 1) + 8 * wall(x - 1, y)])
                    if c == '#' else DOOR21 if c == '-' else c for x, c in enumerate(row)) for y, row in enumerate(rows)]


def lvl(rows, **fields):
    return dict(rows=room(*rows), **fields)


OPEN = '#........#'
WALL = '##########'
# camera rigs: x, y, height, pitch, yaw, zone left, zone top + height, zone width, zone height
# (the zone is in cells, a row r counting as r - 1); one rig for each half of the board. Bytes are
# read signed: pitch 192 is about 45 degrees down from level, yaw 128 about half a turn
RIGS = ((4, 9, 40, 192, 0, 0, 5, 10, 6), (5, 1, 40, 192, 128, 0, 11, 10, 6))

TUTORIAL = [
    # (8,4): left; the hints of level (0, 0) run up from the player and turn left there
    ('First steps', lvl([WALL, OPEN, OPEN, OPEN, '#.C......#'] + [OPEN] * 5 + [WALL],
                        pieces=(0, 0, 0, 1), player=(8, 8, 0))),
    # (8,9): up, (8,2): left
    ('Two turns', lvl([WALL, OPEN, '#.C......#', OPEN, OPEN, '#..####..#', OPEN, OPEN, OPEN, OPEN, WALL],
                      pieces=(1, 0, 0, 1), player=(2, 9, 1))),
    # (1,9): up, (1,1): right, with arrows that stay
    ('Keep it', lvl([WALL, '#.......C#', OPEN, OPEN, OPEN, '#.########', OPEN, OPEN, OPEN, OPEN, WALL],
                    reserve=(1, 1, 0, 0), player=(8, 9, 3))),
]

CHAPTER1 = [
    # (1,9): up, (1,5): right, (7,5): up
    ('Hall', lvl([WALL, '#....#...#', '#....#.C.#', '#....#...#', '#....#...#', OPEN, '#....#...#', '#....#####',
                  OPEN, OPEN, WALL], pieces=(2, 1, 0, 0), player=(8, 9, 3))),
    # right at (1,7) (3,5) (5,3), up at (3,7) (5,5) (7,3)
    ('Zigzag', lvl(['#######C##', '#######.##', '#######.##', '#####...##', '#####.####', '###...####', '###.######',
                    '#...######', '#.########', '#.########', WALL], pieces=(3, 3, 0, 0), player=(1, 9, 0))),
    # (8,1): left, (1,1): down, (1,6): right, (6,6): up, (6,3): left
    ('Round', lvl([WALL, OPEN, '#.######.#', '#.#C...#.#', '#.#....#.#', '#.####.#.#', '#......#.#', '########.#',
                   OPEN, OPEN, WALL], reserve=(1, 1, 1, 2), player=(8, 9, 0))),
    # (2,9): up, key, (2,6): right, (4,6): up through the door
    ('Key', lvl([WALL, '#...C....#', OPEN, OPEN, '####-#####', OPEN, OPEN, '#.K......#', OPEN, OPEN, WALL],
                pieces=(2, 1, 0, 0), player=(8, 9, 3))),
    # key, (1,7): right, (4,7): up, (4,4): right through the door, (7,4): up
    ('Side door', lvl([WALL, '#....#...#', '#....#.C.#', '#....#...#', '#....D...#', '#....#...#', '#K...#...#',
                       '#....#...#', '#....#...#', '#....#...#', WALL], pieces=(2, 2, 0, 0), player=(1, 1, 2))),
    # (3,6): right (used up), key, (5,6): down, (5,8): left, (3,8): up that stays, then on up
    ('Key loop', lvl([WALL, '#..C.....#', OPEN, '###-######', OPEN, OPEN, '#...K....#', OPEN, OPEN, OPEN, WALL],
                     pieces=(0, 1, 1, 1), reserve=(1, 0, 0, 0), player=(3, 9, 0))),
    # (2,9): up over the pad, (2,7): right, (4,7): up over the lowered cross
    ('Gravestone', lvl([WALL, '#...C....#', OPEN, OPEN, '####X#####', OPEN, OPEN, OPEN, '#.P......#', OPEN, WALL],
                       pieces=(2, 1, 0, 0), player=(8, 9, 3), triggers=((2, 8, 4, 4),))),
    # (6,5): up pushing the box out of the gap, (6,2): left
    ('Box', lvl([WALL, OPEN, '#C.......#', OPEN, '######B###', OPEN, OPEN, OPEN, OPEN, OPEN, WALL],
                pieces=(1, 0, 0, 1), player=(1, 5, 1))),
    # (7,9): up once both boxes are past the gap
    ('Two boxes', lvl([WALL, OPEN, '#......C.#', OPEN, OPEN, OPEN, OPEN, OPEN, '#######.##', '#.BB......', WALL],
                      pieces=(1, 0, 0, 0), player=(1, 9, 1))),
    # (4,9): up the stairs, (4,2): right
    ('Stairs', lvl([WALL, OPEN, '#......C.#', '#...v....#', '####=#####', '#...^....#', OPEN, OPEN, OPEN, OPEN, WALL],
                   pieces=(1, 1, 0, 0), player=(1, 9, 1))),
    # (1,5): right over the ledge, (7,5): up
    ('Ledge', lvl([WALL, '#....#...#', '#....#...#', '#....#.C.#', '#....#...#', '#...>=<..#', '#....#...#',
                   '#....#...#', '#....#...#', '#....#...#', WALL], pieces=(1, 1, 0, 0), player=(1, 9, 0))),
    # Igor: (8,5): left onto the pad; Draculin: (4,9): left, (2,9): up over the lowered cross
    ('Helper', lvl([WALL, '#.C..#...#', '#....#...#', '#....#...#', '##X###...#', '#....#P..#', '#....#...#',
                    '#....#...#', '#....#...#', '#....#...#', WALL], pieces=(1, 0, 0, 2), player=(4, 5, 2),
                   triggers=((6, 5, 2, 4),), second=(8, 9, 0))),
    # Igor takes the key and opens the door; (4,3): left used up by Igor, who would reach the
    # coffin first; Draculin: (1,6): right, (4,6): up that stays
    ("Igor's key", lvl([WALL, '#...C....#', OPEN, OPEN, OPEN, '####-#####', OPEN, OPEN, '#...K....#', OPEN, WALL],
                       pieces=(0, 1, 0, 1), reserve=(1, 0, 0, 0), player=(1, 9, 0), second=(4, 9, 0))),
    # (4,8): left, (1,8): up; the view follows the camera rigs
    ('Views', lvl([WALL, '#C.......#', OPEN, '#..####..#', '#..#..#..#', '#..#..#..#', '#..#..#..#', OPEN, OPEN,
                   OPEN, WALL], pieces=(1, 0, 0, 1), player=(4, 4, 2), rules=RIGS)),
    # (6,5): up, (6,2): left over the key, (3,2): down across the first way through the door
    ('Crossing', lvl([WALL, OPEN, '#....K...#', OPEN, OPEN, OPEN, OPEN, '###-######', OPEN, '#..C.....#', WALL],
                     pieces=(1, 0, 1, 1), player=(1, 5, 1))),
    # (6,7): left, (2,7): up, (2,5): right, (6,5): up; each pad lowers the next cross
    ('Two pads', lvl([WALL, '#.....C..#', OPEN, '######X###', OPEN, '#..P.....#', '##X#######', OPEN, '#.....P..#',
                      OPEN, WALL], pieces=(2, 1, 0, 1), player=(6, 9, 0), triggers=((6, 8, 2, 6), (3, 5, 6, 3)))),
    # (4,9): up the stairs and over the box, (4,2): right
    ('High box', lvl([WALL, OPEN, '#......C.#', '#...v....#', '#...=....#', '####B#####', '#...=....#', '#...^....#',
                      OPEN, OPEN, WALL], pieces=(1, 1, 0, 0), player=(1, 9, 1))),
    # key, pad, (2,8): up, (2,4): right, (7,4): up through the door, (7,2): left
    ('Spiked key', lvl([WALL, OPEN, '#C.......#', '#######-##', OPEN, OPEN, '##X#######', OPEN, '#..P..K..#', OPEN,
                        WALL], pieces=(2, 1, 0, 1), player=(8, 8, 3), triggers=((3, 8, 2, 6),))),
    # box pushed off the door's way, (5,4): down over the key, (5,6): left, (4,6): up
    ('Push through', lvl([WALL, '#...C....#', OPEN, '####-#####', '#...B....#', '#....K...#', OPEN, OPEN, OPEN, OPEN,
                          WALL], pieces=(1, 0, 1, 1), player=(1, 4, 1))),
    # (4,8): left (used up), key, (1,8): right back, (7,8): up through the door, (7,2): left
    ('Back and forth', lvl([WALL, OPEN, '#..C.....#', '#######-##', OPEN, OPEN, OPEN, OPEN, '#.K......#', OPEN, WALL],
                           pieces=(1, 1, 0, 2), player=(4, 9, 0))),
    # key, box pushed along, (7,8): up the stairs, (7,3): left through the door
    ('Long way', lvl([WALL, '#..#.....#', '#..#.....#', '#C.D.....#', '#..#.....#', '#######v##', '#......=.#',
                      '#......^.#', '#.K..B...#', OPEN, WALL], pieces=(1, 0, 0, 1), player=(1, 8, 1))),
    # the intro board: PuzzleScreen state 7 places these pieces, a loop that ends at the coffin
    ('Intro', lvl(['##........', '#.........', '#.....#...', '#..##.#.##', '#..##.#...', '#..##.###.', '#..##.....',
                   '#..#######', '..........', '.........C', WALL], pieces=(0, 1, 0, 0), reserve=(3, 3, 3, 3),
                  player=(5, 0, 3))),
]

CRYPT = [
    # key, (7,9): up, pad, (7,7): left, (6,7): up, (6,4): left, (5,4): up through the door
    ('Gate', lvl([WALL, '#....C...#', OPEN, '#####-####', OPEN, OPEN, '######X###', OPEN, '#......P.#', '#...K....#',
                  WALL], pieces=(3, 0, 0, 2), player=(1, 9, 1), triggers=((7, 8, 6, 6),), rules=RIGS)),
    # over the ledge and the box, (8,7): up over the key, (8,3): left through the door
    ('Crypt stairs', lvl([WALL, '#...#....#', '#...#....#', '#.C.D....#', '#...#....#', '######..K#', '#.....#..#',
                          '#....>B<.#', '#.....#..#', '#.....#..#', WALL], pieces=(1, 0, 0, 1), player=(1, 7, 1))),
    # Igor: (8,4): left onto the pad; Draculin: key, (3,9): up through the door, (3,5): left, (2,5): up
    ('Pair', lvl([WALL, '#.C..#...#', '#....#...#', '##X###...#', '#....#P..#', '#....#...#', '#....#...#',
                  '#....#...#', '###-##...#', '#.K..#...#', WALL], pieces=(2, 0, 0, 2), player=(1, 9, 1),
                 triggers=((6, 4, 2, 3),), second=(8, 9, 0), rules=RIGS)),
]

LEVELS = [('chapter0', TUTORIAL), ('chapter1', CHAPTER1), ('chapter2', CRYPT)]
