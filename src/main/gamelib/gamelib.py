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


def section(objects, slots=None):
    body = b''.join(objects)
    return bytes([0]) + i32(0) + i32(len(objects)) + i32(len(objects) if slots is None else slots) + body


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
}

if __name__ == '__main__':
    out = os.path.join(os.path.dirname(__file__), '..', 'resources', 'gamelib.0')
    with open(out, 'wb') as f:
        f.write(build(CONTENT))
