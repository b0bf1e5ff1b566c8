#!/usr/bin/env python3
# Writes src/main/resources/gamelib.0, the game's content, in the packed format its readers take
# (GameLogic.openResource, the kind-99 reader, GameUtil.resetNode2 case 96, PageNodeOps.readState,
# GameLogic.readValue). Run from the project's root: python3 src/main/gamelib/gamelib.py
#
# Layout: int part size (0: one part), int total size, varint section count, one int offset per
# section (from the start of the file). A section: flag byte (0: load), int n and n varints (skipped),
# int object count, int slot-table size, then the objects. An object: varint marker (0 new,
# 1 null), type byte, payload. Ints are big-endian; a varint keeps 7 bits a byte above a low
# "more" bit.
import os, struct

SECTIONS = 51


def i32(v):
    return struct.pack('>i', v)


def var(v):
    if -64 <= v < 64:
        return bytes([(v << 1) & 0xFF])
    if -8192 <= v < 8192:
        return bytes([((v & 0x7F) << 1 | 1) & 0xFF, ((v >> 7) << 1) & 0xFF])
    return bytes([((v & 0x7F) << 1 | 1) & 0xFF, (((v >> 7) & 0x7F) << 1 | 1) & 0xFF, ((v >> 14) << 1) & 0xFF])


NULL = var(1)


def new(type_byte, payload=b''):
    return var(0) + bytes([type_byte & 0xFF]) + payload


def fixed(payload):
    # an object whose type the reader already knows: no type byte
    return var(0) + payload


def section(objects, slots=256):
    # slots: room for every object the section starts, nested ones included
    return bytes([0]) + i32(0) + i32(len(objects)) + i32(slots) + b''.join(objects)


def stats(x, y, w, h, shown=1):
    # GameScreen.loadStats: position, size, shown bit
    return var(x) + var(y) + var(w) + var(h) + bytes([shown])


def record(x, y, w, h, children=(), shown=1):
    # GameUtil.readRecord: stats, scroll offsets, two flag bytes, then the drawn children
    return stats(x, y, w, h, shown) + var(0) + var(0) + bytes([0, 0]) + var(len(children)) + b''.join(children)


def contents(x, y, w, h, children, items, shown):
    # GameLogic.copyNode: record, no headers, items in children[4] seen through a view (type 68,
    # kind 125) of the container's size
    view = new(68, record(0, 0, w, h)) if items else NULL
    return (record(x, y, w, h, children, shown) + NULL + NULL + view + bytes([0, 0])
            + i32(len(items)) + i32(len(items)) + b''.join(items))


def group(x, y, w, h, children=(), items=(), shown=1):
    # type 98: a container (kind 2)
    return new(98, contents(x, y, w, h, children, items, shown))


def pager(x, y, w, h, children=(), items=(), shown=1):
    # type 96: a list that shows one item at a time (kind 132), none chosen yet
    return new(96, contents(x, y, w, h, children, items, shown) + i32(-1) + bytes([0]))


def widget(x, y, w, h, children=(), action=0, shown=1):
    # type 97: a widget (kind 25): record, no model, flags[1], flags[4], action code in flags[5]
    return new(97, record(x, y, w, h, children, shown) + NULL + bytes([0, 0]) + var(action))


def chars(s):
    # a text node's payload (kind 93), zero-terminated
    codes = [ord(c) for c in s] + [0]
    return var(len(codes)) + b''.join(var(c) for c in codes)


def text(s):
    # type 35: a text node
    return new(35, chars(s))


# The font: metrics (type 51, kind 9) with a line height and no glyphs, and an empty glyph sheet
# (type 37, kind 154). The glyph art is missing, so text measures and draws as blank.
FONT = fixed(new(51, fixed(var(0)) + i32(0) + bytes([0, 12] + [0] * 15)) + new(37, fixed(var(0)) + NULL))


def label(x, y, w, h, s, lines=0):
    # type 71: a label (kind 57): stats, its text, the font, then style bytes; lines 1 wraps
    return new(71, stats(x, y, w, h) + fixed(chars(s)) + FONT + bytes([0]) + var(0) + bytes([lines]))


def textbox(x, y, w, h):
    # a container (kind 2) for GameScreen.setContent: a content area, a scroll bar with its two
    # arrows, and the label that shows the text
    bar = group(0, 0, 8, h, [widget(0, 0, 8, 8), widget(0, h - 8, 8, 8)])
    return group(x, y, w, h, [group(0, 0, w, h), bar], [label(0, 0, w, h, '', 1)])


def build(sections):
    head = 8 + len(var(SECTIONS)) + 4 * SECTIONS
    offsets, blob = [], b''
    for k in range(SECTIONS):
        offsets.append(head + len(blob))
        blob += sections.get(k, section([]))
    total = head + len(blob)
    return i32(0) + i32(total) + var(SECTIONS) + b''.join(i32(o) for o in offsets) + blob


def rect(x, y, w, h, r, g, b):
    # type 76: a colour rectangle (kind 78), GameScreen.loadStats then PageNodeOps.readRgb
    return new(76, var(x) + var(y) + var(w) + var(h) + bytes([1, r, g, b]))


CONTENT = {
    0: section([rect(0, 0, 240, 320, 0, 96, 0)]),  # the first screen
    27: section([group(0, 0, 240, 320), group(0, 0, 0, 0), group(0, 0, 0, 0),
                 pager(0, 40, 240, 40, children=[group(0, 0, 0, 0), group(0, 0, 0, 0, children=[widget(0, 0, 8, 8, [rect(0, 0, 8, 8, 255, 255, 255)]), widget(0, 0, 8, 8, [rect(0, 0, 8, 8, 255, 255, 255)])])],
                       items=[widget(0, 0, 100, 40) for _ in range(6)]),
                 textbox(0, 100, 240, 100), group(0, 0, 0, 0), group(0, 0, 0, 0), group(0, 0, 0, 0), group(0, 0, 0, 0), text('Menu')]),
}

if __name__ == '__main__':
    out = os.path.join(os.path.dirname(__file__), '..', 'resources', 'gamelib.0')
    with open(out, 'wb') as f:
        f.write(build(CONTENT))
