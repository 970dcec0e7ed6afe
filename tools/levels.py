"""The chapters' levels for tools/make_resources.py: (pack name, [(level name, level fields)]).
Board rows are 10 cells wide and 11 high; see CELLS in make_resources.py for the letters."""
SIMPLE = dict(rows=['C.........'] + ['.' * 10] * 10, pieces=(1, 1, 1, 1), player=(9, 10, 0))

LEVELS = [
    ('chapter0', [('First steps', SIMPLE), ('Which way', SIMPLE)]),
    ('chapter1', [('Level %d' % (n + 1), SIMPLE) for n in range(22)]),
    ('chapter2', [('Crypt %d' % (n + 1), SIMPLE) for n in range(3)]),
]
